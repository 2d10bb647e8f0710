/*
 * Keeps cart items in a local SQLite table with one row per pair of product id and merchant id,
 * and turns rows back into ArraysClass objects. onCreate builds the table. onUpgrade drops and
 * rebuilds it, so raising the version empties the cart. getCartProduct and getProductsByMerchant
 * read columns by position, so their index lists must follow the column order in the CREATE
 * statement. removeProduct looks the row up through getCartProduct before deleting it, and reports
 * whether a row existed.
 */
package com.torraria.maktechserve.makshoppe;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torraria.maktechserve.makshoppe.model.ArraysClass;

import java.util.ArrayList;
import java.util.List;

public final class CartProductDbHelper extends SQLiteOpenHelper {

    /*
       These strings, which represents different table and column names,
       are the parts necessary to construct the queries and also to get the column names.
    */

    // Table name : (cart)products
    String tableName = "products";

    // Columns
    String
            idColumn                 = "_pid",
            nameColumn               = "productname",
            quantityColumn           = "quantity",
            categoryIdColumn         = "category_id",
            subcategoryIdColumn      = "subcategory_id",
            descriptionColumn        = "prod_description",
            priceColumn              = "prod_price",
            amountColumn             = "product_amt",
            imageUrlColumn           = "ProdImageUrl",
            merchantIdColumn         = "merchant_id",
            discountAmountColumn     = "product_discamt",
            currencyColumn           = "product_currency",
            shippingChargesColumn    = "product_shipping_chrgs",
            colorColumn              = "product_color",
            sizeColumn               = "product_size",
            codeColumn               = "product_code",
            unitsColumn              = "product_units",
            userUnitsColumn          = "user_units";

    // Constructor
    public CartProductDbHelper (Context context) {
        // Version 7: raising this number makes SQLiteOpenHelper call onUpgrade on the next open,
        // which discards every stored cart row. The null argument selects the default cursor
        // factory.
        super(
                context,
                "cartProductDB.db",    /*name of the database file*/
                null,
                7                      /* Database version */
        );
    }

    // Editing Queries
    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The composite primary key (_pid, merchant_id) lets the same product id appear once for
        // each merchant, and no more than once for the same merchant. The column order here fixes
        // the cursor indexes used by the readers: 0 id, 1 name, 2 quantity, 3 category, 4
        // subcategory, 5 description, 6 price, 7 amount, 8 image URL, 9 merchant id, 10 discount,
        // 11 currency, 12 shipping, 13 color, 14 size, 15 code, 16 units, 17 user units.
        sqLiteDatabase.execSQL(

                /*
                   Format:
                   CREATE TABLE IF NOT EXISTS table_name (
                       column_name column_type,
                       column_name column_type
                   );
                */

                  "CREATE TABLE IF NOT EXISTS "
                + tableName
                + "("
                + idColumn
                + " INTEGER, "
                + nameColumn
                + " TEXT, "
                + quantityColumn
                + " INTEGER, "
                + categoryIdColumn
                + " INTEGER, "
                + subcategoryIdColumn
                + " INTEGER, "
                + descriptionColumn
                + " TEXT, "
                + priceColumn
                + " REAL, "
                + amountColumn
                + " REAL, "
                + imageUrlColumn
                + " TEXT,"
                + merchantIdColumn
                + " INTEGER, "
                + discountAmountColumn
                + " REAL, "
                + currencyColumn
                + " TEXT, "
                + shippingChargesColumn
                + " REAL, "
                + colorColumn
                + " TEXT, "
                + sizeColumn
                + " TEXT, "
                + codeColumn
                + " TEXT, "
                + unitsColumn
                + " TEXT, "
                + userUnitsColumn
                + " TEXT,  PRIMARY KEY ("
                + idColumn
                + ","
                + merchantIdColumn
                + "))"
        );
    }

    /**
     * Ignores both version numbers: every upgrade drops the table and recreates it empty through
     * onCreate.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        //Drop existing table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);

        //Recreate the table
        onCreate(sqLiteDatabase);
    }

    /**
     * Closes any open database when the helper is garbage collected; close runs before the
     * superclass finalizer.
     */
    @Override
    protected final void finalize() throws Throwable {
        close();
        super.finalize();
    }

    //Get Query
    public final ArraysClass getCartProduct (int id, int merchantId) {
        //Query
        String query = "Select * FROM " + tableName + " WHERE " + idColumn + " =  \"" + id + "\" and " + merchantIdColumn + " =  \"" + merchantId + "\"";

        //Execute Query
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        // Both ids are written into the SQL text itself, so no bind arguments are passed.
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        //Create a product class
        ArraysClass arraysclsObject = new ArraysClass();

        // An empty result makes the method return null rather than an empty object, and
        // removeProduct relies on that null to detect a missing row.
        if (cursor.getCount() > 0) {
            // Only the first row is read, because the primary key allows at most one match for the
            // id pair.
            if (cursor.moveToFirst()) {

                //Creates and returns a product
                arraysclsObject.setId(cursor.getString(0));
                // Index 9 (merchant_id) is read as an int and the rest as strings, even for
                // numeric columns, so a REAL price of 12.5 comes back as its text form. Column 7,
                // product_amt, is not copied into the object.
                arraysclsObject.setMerchant_id(cursor.getInt(9));
                arraysclsObject.setProd_discount_price(cursor.getString(10));
                arraysclsObject.setCurrency(cursor.getString(11));
                arraysclsObject.setShipping_chrgs(cursor.getString(12));
                arraysclsObject.setColor(cursor.getString(13));
                arraysclsObject.setSize(cursor.getString(14));
                arraysclsObject.setProduct_code(cursor.getString(15));
                arraysclsObject.setUnits(cursor.getString(16));
                arraysclsObject.setUser_units(cursor.getString(17));
                arraysclsObject.setProduct_name(cursor.getString(1));
                arraysclsObject.setUser_qty(cursor.getString(2));
                arraysclsObject.setCategory_id(cursor.getString(3));
                arraysclsObject.setSub_category_id(cursor.getString(4));
                arraysclsObject.setProdDesc(cursor.getString(5));
                arraysclsObject.setProduct_price(cursor.getString(6));
                arraysclsObject.setProduct_imgurl(cursor.getString(8));
            }
        } else {
            arraysclsObject = null;
        }

        // The cursor is closed on both paths before returning. The database handle stays open for
        // the helper to reuse.
        cursor.close();
        return arraysclsObject;
    }

    //Get all cart products of a merchant
    public final List<ArraysClass> getProductsByMerchant(int merchantId) {
        // Returns an empty list, never null, when the merchant has no cart rows.
        List<ArraysClass> productList = new ArrayList<>();

        // Query to get all products of the merchant
        String query = "SELECT  * FROM " + tableName + " WHERE " + merchantIdColumn + " = " + merchantId;

        // Execute Query
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        ArraysClass arraysclsObject;

        // moveToFirst returns false on an empty cursor, so the do-while body runs only when at
        // least one row exists.
        if (cursor.moveToFirst()) {
            do {
                //Creates a product
                arraysclsObject = new ArraysClass();

                // Each row gets its own object, filled with the same index-to-setter mapping as
                // getCartProduct. A change to one mapping must be made in the other as well.
                arraysclsObject.setId(cursor.getString(0));
                arraysclsObject.setMerchant_id(cursor.getInt(9));
                arraysclsObject.setProd_discount_price(cursor.getString(10));
                arraysclsObject.setCurrency(cursor.getString(11));
                arraysclsObject.setShipping_chrgs(cursor.getString(12));
                arraysclsObject.setColor(cursor.getString(13));
                arraysclsObject.setSize(cursor.getString(14));
                arraysclsObject.setProduct_code(cursor.getString(15));
                arraysclsObject.setUnits(cursor.getString(16));
                arraysclsObject.setUser_units(cursor.getString(17));
                arraysclsObject.setProduct_name(cursor.getString(1));
                arraysclsObject.setUser_qty(cursor.getString(2));
                arraysclsObject.setCategory_id(cursor.getString(3));
                arraysclsObject.setSub_category_id(cursor.getString(4));
                arraysclsObject.setProdDesc(cursor.getString(5));
                arraysclsObject.setProduct_price(cursor.getString(6));
                arraysclsObject.setProduct_imgurl(cursor.getString(8));

                // Add to product list
                productList.add(arraysclsObject);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return productList;
    }

    // Delete a merchant's product from the cart
    public final boolean removeProduct(int pid, int mid) {
        boolean result = false;

        // The writable handle is opened first. SQLiteOpenHelper then hands getCartProduct that
        // same open database when it asks for a readable one.
        SQLiteDatabase db = getWritableDatabase();
        ArraysClass product = getCartProduct(pid, mid);

        // A delete happens only when the lookup found a row. The method returns true after a
        // delete and false when no row has that id pair.
        if (product != null) {
            // The where clause is built from the values read back from the row, not from the
            // arguments. getId holds the _pid column read as text.
            db.delete(
                tableName,
        	    idColumn + " = " + product.getId() + " and " + merchantIdColumn + " = " + product.getMerchant_id(),
        	    null
            );
            result = true;
        }

        return result;
    }
}
