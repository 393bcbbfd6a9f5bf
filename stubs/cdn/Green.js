{"Images": [
{"base": "v03", "pub": "2026-03-01", "art": "L. Chen", "lic": "CC BY 4.0", "src": "https://example.com/verses/v03"},
{"base": "v06", "pub": "2026-06-01", "art": "L. Chen", "lic": "CC BY 4.0", "src": "https://example.com/verses/v06"},
{"base": "v09", "pub": "2026-09-01", "art": "L. Chen", "lic": "CC BY 4.0", "src": "https://example.com/verses/v09"}
]}
