// Stand-in for Firebase App Indexing's Indexable (not served here): a page to index, made by
// Indexable.Builder; it keeps what the builder was given.
package com.google.firebase.appindexing;

public interface Indexable {

    String getName();

    String getUrl();

    String getImage();

    String getDescription();

    class Builder {
        private String name;
        private String url;
        private String image;
        private String description;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Indexable build() {
            final String name = this.name;
            final String url = this.url;
            final String image = this.image;
            final String description = this.description;
            return new Indexable() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getUrl() {
                    return url;
                }

                @Override
                public String getImage() {
                    return image;
                }

                @Override
                public String getDescription() {
                    return description;
                }
            };
        }
    }
}
