/*
 * Bundles one UserData snapshot with the list of events it accompanies.
 */
package com.solbevex.stat.model

class Report constructor(var user: UserData,var events:List<Event>) {
}
