/*
 * Same query body shape as QueryNullRequestModel, but the filter is a field filter testing
 * author_id EQUAL to a given string. It therefore selects one author's documents from a single
 * collection, ordered by the listed fields.
 */
package com.synerio.toolkit.requests.noPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * Request model for querying the database
 */
public class QueryRequestModel {
    public class StructuredQueryModel {
        private class OrderByModel {
            public FieldModel field;

            public OrderByModel(String field) {
                this.field = new FieldModel(field);
            }
        }

        private class FieldModel {
            public String fieldPath;

            public FieldModel(String fieldPath) {
                this.fieldPath = fieldPath;
            }
        }

        /**
         * Field path and operator are fixed; only the compared value varies, and it is always sent
         * as a string value.
         */
        public class FieldFilterModel {
            private class ValueModel {
                public String stringValue;

                public ValueModel(String stringValue) {
                    this.stringValue = stringValue;
                }
            }

            public FieldModel field = new FieldModel("author_id");
            public String op = "EQUAL";
            public ValueModel value;

            public FieldFilterModel(String val) {
                value = new ValueModel(val);
            }
        }

        private class WhereModel {
            public FieldFilterModel fieldFilter;

            public WhereModel(String val) {
                fieldFilter = new FieldFilterModel(val);
            }
        }

        public class CollectionIDsModel {
            public String collectionId;
            public CollectionIDsModel(String id) { collectionId = id; }
        }
        public List<CollectionIDsModel> from;
        public WhereModel where;
        public List<OrderByModel> orderBy;

        /**
         * Example: ("items", "u1", ["name"]) yields from [collectionId items], where fieldFilter
         * author_id EQUAL stringValue u1, and orderBy [fieldPath name]. A null authorId is still
         * wrapped as a string value rather than becoming an IS_NULL filter; that case is what
         * QueryNullRequestModel builds.
         */
        public StructuredQueryModel(
                String collectionID,
                String authorId,
                List<String> orderByFields) {
            from = new ArrayList<>();
            from.add(new CollectionIDsModel(collectionID));
            where = new WhereModel(authorId);
            orderBy = new ArrayList<>();
            for (String orderBy : orderByFields)
                this.orderBy.add(new OrderByModel(orderBy));
        }
    }
    public StructuredQueryModel structuredQuery;

    public QueryRequestModel(String collectionID, String authorId, List<String> orderByFields) {
        structuredQuery = new StructuredQueryModel(collectionID, authorId, orderByFields);
    }

}
