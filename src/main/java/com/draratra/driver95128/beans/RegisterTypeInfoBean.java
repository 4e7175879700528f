package com.draratra.driver95128.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The registration form of one service type (menu): its fields (information), the companies to
 * choose from and the choices for car seats and colours. Passed in an Intent ("toExpand") and
 * saved as JSON as a draft, so it and its nested beans are Serializable.
 */
public class RegisterTypeInfoBean implements Serializable {
    /**
     * Identifies the service type (menu) this form belongs to.
     */
    private int menuId;
    private String name;
    private InformationBean information;
    private List<CompanyListBean> companyList;
    private List<String> carSeats;
    private List<String> carColor;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public InformationBean getInformation() {
        return information;
    }

    public void setInformation(InformationBean information) {
        this.information = information;
    }

    public List<CompanyListBean> getCompanyList() {
        return companyList;
    }

    public List<String> getCarSeats() {
        return carSeats;
    }

    public List<String> getCarColor() {
        return carColor;
    }

    /** The form's fields: text rows (base), photos (image), the company and the car. */
    public static class InformationBean implements Serializable {
        /**
         * Each nested bean must stay Serializable, or putting the form in the Intent throws at
         * runtime.
         */
        private List<BaseBean> base;
        private List<ImageBean> image;
        private CompanyBean company;
        private CarBean car;

        public List<BaseBean> getBase() {
            return base;
        }

        public List<ImageBean> getImage() {
            return image;
        }

        public CompanyBean getCompany() {
            return company;
        }

        public CarBean getCar() {
            return car;
        }

        /** The photo field with this key, or null. */
        public ImageBean getImageBean(String key) {
            // A missing list or key gives null rather than throwing, so callers need only one null
            // check.
            if (image == null || key == null) {
                return null;
            }
            // The first match wins; a later row with the same key is never returned.
            for (ImageBean bean : image) {
                // equals is called on the argument, so a row whose key is null is skipped instead
                // of throwing.
                if (key.equals(bean.getKey())) {
                    return bean;
                }
            }
            return null;
        }

        /** The text field with this key, or null. */
        public BaseBean getBaseBean(String key) {
            // Same rules as getImageBean: a null list or key gives null, and the first match wins.
            if (base == null || key == null) {
                return null;
            }
            for (BaseBean bean : base) {
                if (key.equals(bean.getKey())) {
                    return bean;
                }
            }
            return null;
        }

        /** A text row: key is the parameter name sent, type "card" marks an ID/card number row. */
        public static class BaseBean implements Serializable {
            private String key;
            private String name;
            private String type;
            private String value;

            public String getName() {
                return name;
            }

            public String getKey() {
                return key;
            }

            public String getType() {
                return type;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                // The form is edited in place; the value set here is what the saved JSON draft
                // keeps.
                this.value = value;
            }
        }

        /** A photo: name is its title, def the sample image url, value the uploaded url. */
        public static class ImageBean implements Serializable {
            private String key;
            private String name;
            private String def;
            private String value;

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public String getDef() {
                return def;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                // Holds the uploaded url once the photo is uploaded, while def stays the sample
                // image.
                this.value = value;
            }
        }

        /** The company row: comId / comName are the chosen company. */
        public static class CompanyBean implements Serializable {
            private String key;
            private String name;
            private String def;
            private String comId;
            private String comName;

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public String getDef() {
                return def;
            }

            public String getComId() {
                return comId;
            }

            /**
             * Keep comId and comName in step: together they describe one chosen company.
             */
            public void setComId(String comId) {
                this.comId = comId;
            }

            public String getComName() {
                return comName;
            }

            public void setComName(String comName) {
                this.comName = comName;
            }
        }

        /** The car rows (keys brand, vehicleColor, seats). */
        public static class CarBean implements Serializable {
            private String name;
            private List<InfoBean> info;

            public String getName() {
                return name;
            }

            public List<InfoBean> getInfo() {
                return info;
            }

            /** The car field with this key, or null. */
            public InfoBean getInfoBean(String key) {
                // Same rules as the other lookups: a null list or key gives null, and the first
                // match wins.
                if (info == null || key == null) {
                    return null;
                }
                for (InfoBean bean : info) {
                    if (key.equals(bean.getKey())) {
                        return bean;
                    }
                }
                return null;
            }

            /**
             * A car row whose value is the driver's entry for its key (brand, vehicleColor or
             * seats).
             */
            public static class InfoBean implements Serializable {
                private String key;
                private String name;
                private String def;
                private String value;

                public String getKey() {
                    return key;
                }

                public String getName() {
                    return name;
                }

                public String getDef() {
                    return def;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }
        }
    }

    /** A company to choose from; the picker shows its name. */
    public static class CompanyListBean implements Serializable {
        private String comId;
        private String comName;

        public String getComId() {
            return comId;
        }

        public String getComName() {
            return comName;
        }

        @Override
        public String toString() {
            // The picker shows toString(), so returning anything else changes what the driver
            // sees.
            return comName;
        }
    }
}
