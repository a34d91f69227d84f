(function () {
    if (window.__newsMutation) return;
    window.__newsMutation = new MutationObserver(function () {});
    window.__newsMutation.observe(document.documentElement, { childList: true, subtree: true });
})();
