// Stand-in for Firebase App Indexing's Indexable (not served here): a page to index, made by
// Indexable.Builder; it keeps the name it was given, so the index can be seen.
package com.google.firebase.appindexing;

public interface Indexable {

    String getName();

    class Builder {
        private String name;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * URL, image and description are dropped here; only the name reaches the built page,
         * unlike the real builder.
         */
        public Builder setUrl(String url) {
            return this;
        }

        public Builder setImage(String image) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Indexable build() {
            final String name = this.name;
            return new Indexable() {
                @Override
                public String getName() {
                    return name;
                }
            };
        }
    }
}
