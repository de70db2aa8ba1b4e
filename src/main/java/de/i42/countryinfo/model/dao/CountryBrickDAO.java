/*
 * Reads and writes the CountryBrick links between countries and bricks, keyed by the local row ids
 * that Model assigns. addCountryBrick looks for an existing link first, so calling it twice for
 * the same pair leaves one row.
 */
package de.i42.countryinfo.model.dao;

import com.activeandroid.query.Select;

import de.i42.countryinfo.model.Brick;
import de.i42.countryinfo.model.Country;
import de.i42.countryinfo.model.CountryBrick;
import de.i42.countryinfo.model.dao.base.ActiveRecordDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class CountryBrickDAO extends ActiveRecordDaoImpl<CountryBrick> {

    public CountryBrickDAO() {
        super(CountryBrick.class);
    }

    public List<Brick> getBricksByCountry(Country country) {
        List<Brick> bricksList = new ArrayList<>();
        // A null country yields an empty list and no query.
        if (country != null) {
            bricksList = new Select()
                    .from(Brick.class)
                    .innerJoin(CountryBrick.class)
                    .on(CountryBrick.class.getSimpleName() + "." + CountryBrick.COLUMN_BRICK + " = " + Brick.class.getSimpleName() + ".id")
                    .where(CountryBrick.class.getSimpleName() + "." + CountryBrick.COLUMN_COUNTRY + " = ?", country.getId())
                    .execute();
        }

        return bricksList;
    }

    public CountryBrick getByCountryAndBrick(Country country, Brick brick) {
        CountryBrick data = null;
        // Returns null when either argument is null or when no link row exists.
        if (country != null && brick != null) {
            data = new Select()
                    .from(CountryBrick.class)
                    .where(CountryBrick.COLUMN_BRICK + " = ?", brick.getId())
                    .where(CountryBrick.COLUMN_COUNTRY + " = ?", country.getId()).executeSingle();
        }

        return data;
    }

    public CountryBrick addCountryBrick(Country country, Brick brick) {

        CountryBrick countryBrickRelation = getByCountryAndBrick(country, brick);

        // An existing link is returned as is, and a null country or brick makes the method return
        // null.
        if (countryBrickRelation == null && country != null && brick != null) {
            // check if id available
            if (country.getId() == null) {
                country.save();
            }

            // check if id available
            if (brick.getId() == null) {
                brick.save();
            }

            countryBrickRelation = new CountryBrick();
            countryBrickRelation.country = country;
            countryBrickRelation.brick = brick;
            countryBrickRelation.save();
        }

        return countryBrickRelation;
    }
}
