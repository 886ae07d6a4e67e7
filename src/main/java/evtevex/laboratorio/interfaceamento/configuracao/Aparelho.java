/*
 * Holds one row of the aparelhosinterface table (codigo, nome, classe) and builds that device's
 * interfacing factory by reflection from classe when loadInterface is called. getRequisicao and
 * getResultado pass through to that factory. They return a fixed "Interface não carregada!"
 * message while it is null, that is, before loadInterface runs or after it failed. The dialog
 * below puts these objects straight into a combo box.
 */
package evtevex.laboratorio.interfaceamento.configuracao;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoFactory;

class Aparelho {
    private Integer codigo;
    private String nome;
    private String classe;
    //campos nao vistos no DB
    private AbstractInterfaceamentoFactory equipamento = null;

    @Override
    public String toString() {
        // The combo box shows each item through toString, so the device name is what the user
        // picks from.
        return nome;
    }

    public Aparelho() {
    }

    public String getClasse() {
        return classe;
    }

    public void setClasse(String classe) {
        this.classe = classe;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Loads the factory only once, by reflection, from classe. For example, classe "x" loads
     * evtevex.laboratorio.interfaceamento.interfaces.x.InterfaceamentoFactory. Any failure is only
     * printed, so equipamento stays null.
     */
    public void loadInterface() {
        try {
            if (equipamento == null){
                Class cla = AbstractInterfaceamentoFactory.class;
                equipamento = (AbstractInterfaceamentoFactory) Class.forName(
                        "evtevex.laboratorio.interfaceamento.interfaces." + this.getClasse() + ".InterfaceamentoFactory").newInstance();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getRequisicao() {
        // A null factory is not an error here; the message text is returned instead, and the
        // caller renders it like any other sample.
        if (equipamento != null){
            return equipamento.getEnvioRequisicao();
        }
        return "Interface não carregada!";
    }

    public String getResultado() {
        if (equipamento != null){
            return equipamento.getRetornoRequisicao();
        }
        return "Interface não carregada!";
    }
}
