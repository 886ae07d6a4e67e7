/*
 * Holds one exam's data as an immutable object that is filled through the nested Builder and read
 * through getters. The constructor copies all six builder fields at build time, so later builder
 * calls do not change an object that is already built. Any field that was never set stays null.
 */
package evtevex.integracaohospitais.util.sinconecta.dto;

public class ExameSinconectaDto {

    private final Integer numExame;
    private final String codAnsSus;
    private final String descricaoExame;
    private final Integer idExame;
    private final String material;
    private final String obs;

    private ExameSinconectaDto(Builder builder) {
        numExame = builder.numExame;
        codAnsSus = builder.codAnsSus;
        descricaoExame = builder.descricaoExame;
        material = builder.material;
        obs = builder.obs;
        idExame = builder.idExame;
    }

    public Integer getNumExame() {
        return numExame;
    }

    public String getCodAnsSus() {
        return codAnsSus;
    }

    public String getDescricaoExame() {
        return descricaoExame;
    }

    public Integer getIdExame() {
        return idExame;
    }

    public String getMaterial() {
        return material;
    }

    public String getObs() {
        return obs;
    }

    /**
     * Joins the exam ID and the description with a space, so 42 and "Glicose" give "42 Glicose". A
     * null idExame or a null descricaoExame throws NullPointerException.
     */
    @Override
    public String toString() {
        return idExame.toString().concat(" ").concat(descricaoExame);

    }

    /**
     * Each setter returns this same Builder for chaining, and a second call for a field replaces
     * the first. build() can run more than once, and each call gives a separate object holding the
     * current values.
     */
    public static class Builder {

        private Integer numExame;
        private String codAnsSus;
        private String descricaoExame;
        private Integer idExame;
        private String material;
        private String obs;

        public Builder numExame(Integer numExame) {
            this.numExame = numExame;
            return this;
        }

        public Builder codAnsSus(String codAnsSus) {
            this.codAnsSus = codAnsSus;
            return this;
        }

        public Builder descricaoExame(String descricaoExame) {
            this.descricaoExame = descricaoExame;
            return this;
        }

        public Builder idExame(Integer idExame) {
            this.idExame = idExame;
            return this;
        }

        public ExameSinconectaDto build() {
            return new ExameSinconectaDto(this);
        }

        public Builder material(String material) {
            this.material = material;
            return this;
        }

        public Builder obs(String obs) {
            this.obs = obs;
            return this;
        }

    }

}
