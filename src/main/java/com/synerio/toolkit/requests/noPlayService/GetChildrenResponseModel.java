/*
 * Is a list of wrappers, each optionally holding a child document whose fields carry GUID, first
 * and last name, author id and a timestamp birth date. getDocuments turns each present document
 * into a ChildModel, and the DocumentModel constructor fills the same fields from a ChildModel.
 * Birth date is the one optional field both ways: a null on one side becomes a null on the other.
 */
package com.synerio.toolkit.requests.noPlayService;

import com.synerio.toolkit.models.ChildModel;

import java.util.ArrayList;
import java.util.List;

class GetChildrenResponseModel extends ArrayList<GetChildrenResponseModel.GetChildResponselModel> {

    public class GetChildResponselModel {

        @SuppressWarnings("unused")
        public DocumentModel document;

        public class DocumentModel extends FieldsModel{

            private class FieldsChildModel {

                public StringValue GUID;
                public StringValue ChildName;
                public StringValue author_id;
                public StringValue ChildLastName;
                public TimestampValue birth_date;
            }

            public FieldsChildModel fields;

            public DocumentModel(ChildModel childModel) {
                this.fields = new FieldsChildModel();
                this.fields.GUID = new StringValue(childModel.getGUID());
                this.fields.ChildName = new StringValue(childModel.getChildName());
                this.fields.author_id = new StringValue(childModel.getAuthorId());
                // A null birth date leaves the field null instead of wrapping it, matching the
                // null check when reading back.
                this.fields.birth_date = childModel.getBirthDate() == null ? null : new TimestampValue(childModel.getBirthDate());
                this.fields.ChildLastName = new StringValue(childModel.getChildLastName());
            }
        }
    }

    public List<ChildModel> getDocuments() {
        List<ChildModel> childModels = new ArrayList<>();
        for (GetChildResponselModel doc : this) {
            // Arguments go author id, GUID, last name, first name, birth date. Every field but
            // birth_date must be present, or reading it throws NullPointerException; a birth date
            // whose text fits neither pattern comes back null.
            if (doc.document != null)
                childModels.add(new ChildModel(doc.document.fields.author_id.getValue(),
                        doc.document.fields.GUID.getValue(),
                        doc.document.fields.ChildLastName.getValue(),
                        doc.document.fields.ChildName.getValue(),
                        doc.document.fields.birth_date != null ? doc.document.fields.birth_date.getValue() : null
                ));
        }
        // An empty list in gives an empty list out.
        return childModels;
    }
}
