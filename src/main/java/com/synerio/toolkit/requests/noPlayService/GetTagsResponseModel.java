/*
 * Holds a documents list of tag entries, each with a position, TagID, TagName and an es map with
 * its own TagName. getDocuments builds one TagModel per entry from TagID, TagName and the es
 * TagName; position is never read. No entry is skipped: documents, each entry's fields and every
 * es must be present, or NullPointerException is thrown.
 */
package com.synerio.toolkit.requests.noPlayService;

import com.synerio.toolkit.models.TagModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class GetTagsResponseModel {

    private List<DocumentsModel> documents;

    @SuppressWarnings("unused")
    private class DocumentsModel extends FieldsModel{

        public FieldsTagsModel fields;

        @SuppressWarnings("unused")
        private class FieldsTagsModel {

            public IntegerValue position;
            public StringValue TagID;
            public MapValue<FieldsTagsModel_locale> es;
            public StringValue TagName;

            private class FieldsTagsModel_locale {

                private StringValue TagName;
            }

        }
    }

    public List<TagModel> getDocuments() {
        List<TagModel> tagModels = new ArrayList<>();
        for (DocumentsModel doc : documents) {
            tagModels.add(new TagModel(
                    doc.fields.TagID.getValue(),
                    doc.fields.TagName.getValue(),
                    new TagModel.TagModel_locale(doc.fields.es.getValue().TagName.getValue())
            ));
        }
        // Holds one TagModel per entry, in the order of documents.
        return tagModels;
    }
}
