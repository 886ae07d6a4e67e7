/*
 * Describes one field of a nota that needs a value: a display name, a TipoDado, an optional
 * current value, and the bean plus reflected Field where a correction would be written. Instances
 * are immutable after construction and are made only through Builder, whose setters each fill one
 * slot and return the builder for chaining; any slot never set stays null.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas.validador;

import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.TecnospeedUtil;
import evtevex.model.AbstractThreadBean;

import java.lang.reflect.Field;

public class CampoEnotas {

    private final String nomeAmigavel;
    private final TecnospeedUtil.TipoDado tipo;
    private final Object valor;
    /**
     * Resolved from the bean's runtime class by Builder.bean; null when that class declares no
     * field of the given name.
     */
    private final Field field;
    private final AbstractThreadBean bean;
    /**
     * Owner of bean when bean is a separate object, as ValidacaoCampoObrigatorio does with a new
     * CidadeBean whose parent is the paciente or convenio.
     */
    private final AbstractThreadBean beanPai;
    private final Object[] listaValores;

    private CampoEnotas(Builder builder) {
        this.nomeAmigavel = builder.nomeAmigavel;
        this.tipo = builder.tipo;
        this.valor = builder.valor;
        this.field = builder.field;
        this.bean = builder.bean;
        this.beanPai = builder.beanPai;
        this.listaValores = builder.listaValores;
    }

    public String getNomeAmigavel() {
        return nomeAmigavel;
    }

    public TecnospeedUtil.TipoDado getTipo() {
        return tipo;
    }

    public Object getValor() {
        return valor;
    }

    public Field getField() {
        return field;
    }

    public AbstractThreadBean getBean() {
        return bean;
    }

    public AbstractThreadBean getBeanPai() {
        return beanPai;
    }

    /**
     * Returns the stored array itself, so changes made by the caller are seen by this instance.
     */
    public Object[] getListaValores() {
        return listaValores;
    }


    public static class Builder {

        private String nomeAmigavel;
        private TecnospeedUtil.TipoDado tipo;
        private Object valor;
        private Field field;
        private AbstractThreadBean bean;
        private AbstractThreadBean beanPai;
        private Object[] listaValores;

        public Builder nomeAmigavel(String nomeAmigavel) {
            this.nomeAmigavel = nomeAmigavel;
            return this;
        }

        public Builder tipoDado(TecnospeedUtil.TipoDado tipo) {
            this.tipo = tipo;
            return this;
        }

        public Builder valor(Object valor) {
            this.valor = valor;
            return this;
        }

        /**
         * bean must not be null, since its class is read first; the Field is looked up before the
         * bean is stored.
         */
        public Builder bean(AbstractThreadBean bean, String nomeAtributoBean) {
            this.field = getField(bean.getClass(), nomeAtributoBean);
            this.bean = bean;
            return this;
        }

        public Builder beanPai(AbstractThreadBean beanPai) {
            this.beanPai = beanPai;
            return this;
        }

        /**
         * This overload stores the array in listaValores and leaves beanPai as it was.
         */
        public Builder beanPai(Object [] listaValores) {
            this.listaValores = listaValores;
            return this;
        }

        public CampoEnotas build() {
            return new CampoEnotas(this);
        }

        /**
         * getDeclaredField sees only fields declared on classe itself, not inherited ones, and any
         * exception such as NoSuchFieldException yields null instead of failing the build.
         */
        private Field getField(Class classe, String nomeAtributoBean) {
            if (classe != null) {
                try {
                    return classe.getDeclaredField(nomeAtributoBean);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
    }
}
