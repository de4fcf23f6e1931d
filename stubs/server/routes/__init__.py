"""Stand-in for the school's backend (not the real server): its endpoint modules, one per area; server.py
imports each."""
