package com.google.android.gms.drive;
public final class MetadataChangeSet {
    public static class Builder {
        public Builder setTitle(String title) { return this; }
        public Builder setMimeType(String mimeType) { return this; }
        public Builder setStarred(boolean starred) { return this; }
        public MetadataChangeSet build() { return new MetadataChangeSet(); }
    }
}
