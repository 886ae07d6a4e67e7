/*
 * Immutable filter settings for the recoleta filter dialog, built through the nested Builder. The
 * builder's constructor takes the two required values, the selected date type and the external lab
 * code, and chained setters fill in the optional date, time and checkbox filters. build passes the
 * builder to a private constructor that copies each value into a final field, after which the
 * object only exposes getters. Dates and times stay as Strings, with no parsing or range check
 * here.
 */
package evtevex.model.vo.triagem.externo;

import evtevex.util.CheckItemFiltro;

public class DialogoFiltroRecoletaVO {

    private final String dataInicial;
    private final String dataFinal;
    private final String horaInicial;
    private final String horaFinal;
    private final String tipoDataSelecionado;
    private final CheckItemFiltro itemFilial;
    private final CheckItemFiltro itemColeta;
    private final CheckItemFiltro itemDestino;
    private final CheckItemFiltro itemConvenio;
    private final CheckItemFiltro itemExame;
    private final String codigoLabExterno;

    /**
     * This is the only path to an instance; it copies the builder's values at call time, so later
     * changes to the builder do not affect this object, though the CheckItemFiltro references are
     * shared, not copied.
     */
    private DialogoFiltroRecoletaVO(Builder builder) {
        this.dataInicial = builder.dataInicial;
        this.dataFinal = builder.dataFinal;
        this.horaInicial = builder.horaInicial;
        this.horaFinal = builder.horaFinal;
        this.tipoDataSelecionado = builder.tipoDataSelecionado;
        this.itemFilial = builder.itemFilial;
        this.itemColeta = builder.itemColeta;
        this.itemDestino = builder.itemDestino;
        this.itemConvenio = builder.itemConvenio;
        this.itemExame = builder.itemExame;
        this.codigoLabExterno = builder.codigoLabExterno;
    }

    public String getDataInicial() {
        return dataInicial;
    }

    public String getDataFinal() {
        return dataFinal;
    }

    public String getHoraInicial() {
        return horaInicial;
    }

    public String getHoraFinal() {
        return horaFinal;
    }

    public String getTipoDataSelecionado() {
        return tipoDataSelecionado;
    }

    public CheckItemFiltro getItemFilial() {
        return itemFilial;
    }

    public CheckItemFiltro getItemColeta() {
        return itemColeta;
    }

    public CheckItemFiltro getItemDestino() {
        return itemDestino;
    }

    public CheckItemFiltro getItemConvenio() {
        return itemConvenio;
    }

    public CheckItemFiltro getItemExame() {
        return itemExame;
    }

    public String getCodigoLabExterno() {
        return codigoLabExterno;
    }

    /**
     * A mutable staging area: only tipoDataSelecionado and codigoLabExterno are final and fixed by
     * the constructor, while every other field may be set in any order or left null.
     */
    public static class Builder {

        private String dataInicial;
        private String dataFinal;
        private String horaInicial;
        private String horaFinal;
        private final String tipoDataSelecionado;
        private CheckItemFiltro itemFilial;
        private CheckItemFiltro itemColeta;
        private CheckItemFiltro itemDestino;
        private CheckItemFiltro itemConvenio;
        private CheckItemFiltro itemExame;
        private final String codigoLabExterno;

        /**
         * The required values come in here rather than through setters, so no builder exists
         * without them being passed; null is still accepted.
         */
        public Builder(String tipoDataSelecionado, String codigoLabExterno) {
            this.tipoDataSelecionado = tipoDataSelecionado;
            this.codigoLabExterno = codigoLabExterno;
        }

        /**
         * Each setter overwrites any earlier value and returns this for chaining; for example, new
         * Builder(tipo, lab).dataInicial(d1).dataInicial(d2).build() keeps d2 and leaves dataFinal
         * null.
         */
        public Builder dataInicial(String dataInicial) {
            this.dataInicial = dataInicial;
            return this;
        }

        public Builder dataFinal(String dataFinal) {
            this.dataFinal = dataFinal;
            return this;
        }

        public Builder horaInicial(String horaInicial) {
            this.horaInicial = horaInicial;
            return this;
        }

        public Builder horaFinal(String horaFinal) {
            this.horaFinal = horaFinal;
            return this;
        }

        public Builder itemFilial(CheckItemFiltro itemFilial) {
            this.itemFilial = itemFilial;
            return this;
        }

        public Builder itemColeta(CheckItemFiltro itemColeta) {
            this.itemColeta = itemColeta;
            return this;
        }

        public Builder itemDestino(CheckItemFiltro itemDestino) {
            this.itemDestino = itemDestino;
            return this;
        }

        public Builder itemConvenio(CheckItemFiltro itemConvenio) {
            this.itemConvenio = itemConvenio;
            return this;
        }

        public Builder itemExame(CheckItemFiltro itemExame) {
            this.itemExame = itemExame;
            return this;
        }

        /**
         * Can be called repeatedly; each call returns a new object that reflects the builder's
         * fields at that moment.
         */
        public DialogoFiltroRecoletaVO build() {
            return new DialogoFiltroRecoletaVO(this);
        }
    }

}
