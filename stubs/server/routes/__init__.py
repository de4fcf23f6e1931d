"""Endpoint modules of the stand-in backend, one per area; server.py imports each."""
