/*
 * Builds the province list while a SAX parser streams the XML. startElement creates a province,
 * city or district; endElement attaches each finished city to its province and each finished
 * province to the list. The two current-element fields hold the nesting state between these calls.
 * getProvinceList holds the complete result only after parsing has finished.
 */
package com.velrivex.youyu.app.setinfo.parser;

import com.velrivex.youyu.app.setinfo.model.CityInfoModel;
import com.velrivex.youyu.app.setinfo.model.DistrictInfoModel;
import com.velrivex.youyu.app.setinfo.model.ProvinceInfoModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for assets/province_data.xml:
 * {@code <root><province name=""><city name=""><district name="" zipcode=""/></city></province></root>}.
 */
public class ProvinceXmlHandler extends DefaultHandler {

    private List<ProvinceInfoModel> provinceList = new ArrayList<>();
    private ProvinceInfoModel province;
    private CityInfoModel city;

    public List<ProvinceInfoModel> getProvinceList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A parser that is not namespace-aware may report an empty localName, so the qualified
        // name is used in that case.
        String tag = localName != null && localName.length() > 0 ? localName : qName;
        if ("province".equals(tag)) {
            province = new ProvinceInfoModel();
            province.setName(attributes.getValue("name"));
            province.setCityList(new ArrayList<CityInfoModel>());
        } else if ("city".equals(tag)) {
            city = new CityInfoModel();
            city.setName(attributes.getValue("name"));
            city.setDistrictList(new ArrayList<DistrictInfoModel>());
        } else if ("district".equals(tag)) {
            DistrictInfoModel district = new DistrictInfoModel();
            district.setName(attributes.getValue("name"));
            district.setZipcode(attributes.getValue("zipcode"));
            if (city != null) {
                city.getDistrictList().add(district);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String tag = localName != null && localName.length() > 0 ? localName : qName;
        if ("city".equals(tag)) {
            if (province != null && city != null) {
                province.getCityList().add(city);
            }
            // Reset after each city so a district that appears outside a city is not added to the
            // previous one.
            city = null;
        } else if ("province".equals(tag)) {
            if (province != null) {
                provinceList.add(province);
            }
            province = null;
        }
    }
}
