/*
 * Maps one row of the interfacerack table, keyed by filial, interface and a string code, with one
 * optional value column. Setters assign their field and record its name through addCampoAlterado.
 * toVO passes the three key fields to an InterfaceRackVO and leaves valor out.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.InterfaceRackVO;
import evtevex.model.vo.cadastro.exame.InterfaceVO;

@DataBaseTable("interfacerack")
public class InterfaceRackBean extends AbstractThreadBean {

    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private FilialVO filial;

    @DataBaseField("int_codigo")
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    @DataBasePrimaryKey
    private InterfaceVO interfaceamento;

    /**
     * codigo is part of the key but is not a foreign key. It is a free String, so any distinct
     * text gives a new row within the same filial and interface.
     */
    @DataBaseField("ira_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    private String codigo;

    /**
     * valor has no not-null marker and may be null.
     */
    @DataBaseField("ira_valor")
    private String valor;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
        this.addCampoAlterado("filial");
    }

    public InterfaceVO getInterfaceamento() {
        return interfaceamento;
    }

    public void setInterfaceamento(InterfaceVO interfaceamento) {
        this.interfaceamento = interfaceamento;
        this.addCampoAlterado("interfaceamento");
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
        this.addCampoAlterado("codigo");
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
        this.addCampoAlterado("valor");
    }

    @Override
    public AbstractThreadBean toVO() {
        // Only codigo, filial and interfaceamento reach the VO, and valor is not set on it.
        InterfaceRackVO ira = new InterfaceRackVO();
        ira.setCodigo(codigo);
        ira.setFilial(filial);
        ira.setInterfaceamento(interfaceamento);
        return ira;
    }
}
