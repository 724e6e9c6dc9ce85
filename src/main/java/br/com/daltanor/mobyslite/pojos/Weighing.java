/*
 * ORMLite entity for the weighing table, which Gson also maps to and from JSON. Fields marked
 * @Expose are the ones Gson handles when it is set to honour that annotation. The items are loaded
 * eagerly with each weighing. The registered_count column is read-only for ORMLite and changes
 * only through the SQL triggers defined in WeighingItem. Those triggers add or subtract item
 * amounts as items enter or leave the registered status. finishedAPI exists only for JSON and is
 * not stored.
 */
package br.com.daltanor.mobyslite.pojos;

import br.com.daltanor.mobyslite.enums.WeighingStateEnum;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.GregorianCalendar;

@DatabaseTable(tableName = "weighing")
public class Weighing {

    public static final String WEIGHING_TABLE_NAME = "weighing";

    /**
     * The WeighingItem trigger SQL builds its UPDATE statements from this constant, so renaming
     * the column here renames it there too.
     */
    public static final String REGISTERED_COUNT_FIELD_NAME = "registered_count";

    public static final String STATUS_FIELD_NAME = "status";

    /**
     * Assigned by the database on insert; null for a weighing that has not been created yet.
     */
    @DatabaseField(generatedId = true)
    @Expose
    private Integer id; //generated id

    @DatabaseField
    @Expose
    private Integer amount;

    @DatabaseField
    @Expose
    @SerializedName("minimum_weight")
    private Float minimumWeight;

    @DatabaseField
    @Expose
    @SerializedName("maximum_weight")
    private Float maximumWeight;

    @DatabaseField
    @Expose
    @SerializedName("next_collection_date")
    private Date nextCollectionDate;

    @DatabaseField
    @Expose
    @SerializedName("next_collection_amount")
    private Integer nextCollectionAmount;

    @DatabaseField
    @Expose
    private String code;

    /**
     * With no explicit names, the field name is used as the column name by ORMLite and as the JSON
     * key by Gson.
     */
    @DatabaseField
    @Expose
    private boolean collective_weighing;

    @SerializedName("finished")
    @Expose
    private boolean finishedAPI = false;

    @ForeignCollectionField(eager = true)
    private ForeignCollection<WeighingItem> weighingItems;

    /**
     * Stored in the status column; a new weighing starts as waiting.
     */
    @DatabaseField(columnName = STATUS_FIELD_NAME)
    private WeighingStateEnum status = WeighingStateEnum.waiting;

    /**
     * readOnly means ORMLite reads this column but never writes it, and defaultValue gives new
     * rows 0; after that only the item triggers change it. For example, inserting a registered
     * item with amount 3 moves it from 0 to 3, and the object shows 3 only after it is read again.
     */
    @DatabaseField(defaultValue = "0", columnName = REGISTERED_COUNT_FIELD_NAME, readOnly = true)
    private int registeredCount = 0;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Float getMinimumWeight() {
        return minimumWeight;
    }

    public void setMinimumWeight(Float minimumWeight) {
        this.minimumWeight = minimumWeight;
    }

    public Float getMaximumWeight() {
        return maximumWeight;
    }

    public void setMaximumWeight(Float maximumWeight) {
        this.maximumWeight = maximumWeight;
    }

    public boolean isFinishedAPI() {
        return finishedAPI;
    }

    public void setFinishedAPI(boolean finishedAPI) {
        this.finishedAPI = finishedAPI;
    }

    public WeighingStateEnum getStatus() {
        return status;
    }

    public void setStatus(WeighingStateEnum status) {
        this.status = status;
    }

    public Date getNextCollectionDate() {
        return nextCollectionDate;
    }

    public void setNextCollectionDate(Date nextCollectionDate) {
        this.nextCollectionDate = nextCollectionDate;
    }

    public Integer getNextCollectionAmount() {
        return nextCollectionAmount;
    }

    public void setNextCollectionAmount(Integer nextCollectionAmount) {
        this.nextCollectionAmount = nextCollectionAmount;
    }

    public ForeignCollection<WeighingItem> getWeighingItems() {
        return weighingItems;
    }

    public void setWeighingItems(ForeignCollection<WeighingItem> weighingItems) {
        this.weighingItems = weighingItems;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isCollective_weighing() {
        return collective_weighing;
    }

    public void setCollective_weighing(boolean collective_weighing) {
        this.collective_weighing = collective_weighing;
    }


    @DatabaseField
    private Date weighingDate = GregorianCalendar.getInstance().getTime();

    public int getRegisteredCount() {
        return registeredCount;
    }

    /**
     * Changes only this object, because ORMLite never writes the read-only column.
     */
    public void setRegisteredCount(int registeredCount) {
        this.registeredCount = registeredCount;
    }

    @DatabaseField
    @Expose
    private String responsible;

    public String getResponsible() {
        return responsible;
    }

    public void setResponsible(String responsible) {
        this.responsible = responsible;
    }

    public Date getWeighingDate() {
        return weighingDate;
    }

    public void setWeighingDate(Date weighingDate) {
        this.weighingDate = weighingDate;
    }
}
