package com.solbevex.stat.db.annotation

/**
 * 标记实体的主键字段
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Id
