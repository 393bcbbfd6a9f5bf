{"Images": [
{"base": "v01", "pub": "2026-01-01", "art": "M. Rivera", "lic": "cc0", "src": "https://example.com/verses/v01"},
{"base": "v05", "pub": "2026-05-01", "art": "J. Okafor", "lic": "cc0", "src": "https://example.com/verses/v05"},
{"base": "v03", "pub": "2026-03-01", "art": "L. Chen", "lic": "CC BY 4.0", "src": "https://example.com/verses/v03"}
]}
