package evtevex.model.vo.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.ConvenioMatriculaBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMultipleKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

/**
 * Entidade ConvenioMatriculaVO.java<BR>
 * <B>Objetivo :</B><BR>Representa a ConvenioMatricula<BR>
 */
@DataBaseTable("conveniomatricula")
public class ConvenioMatriculaVO extends AbstractThreadVO {
    /**
     * Filial da Matrícula do Convênio
     */
    @DataBaseField("fil_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Convênio da Matrícula do Convênio
     */
    @DataBaseField("con_codigo")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseMultipleKey
    private ConvenioVO convenio;

    /**
     * Contador da Matrícula do Convênio
     */
    @DataBaseField("cma_contador")
    @DataBaseFieldNotNull
    @DataBasePrimaryKey
    @DataBaseForeignKey
    private Integer contador;

    /**
     * Mascara da Matrícula do Convênio
     */
    @DataBaseField("cma_mascara")
    @DataBaseFieldNotNull
    private String mascara;

    /**
     * Operação da Matrícula do Convênio
     */
    @DataBaseField("cma_operacao")
    @DataBaseFieldNotNull
    private String operacao;

    /**
     * Método para obter a filial convênio.
     * @return filial
     */
    public FilialVO getFilial() {
        // filial, convenio and contador form the key of conveniomatricula. Only convenio is marked
        // as a multiple key.
        return filial;
    }

    /**
     * Método para obter a máscara da matrícula convênio.
     * @return mascara
     */
    public String getMascara() {
        // mascara is mapped not-null, yet this getter returns null until setMascara is called.
        return mascara;
    }

    /**
     * @param mascara the mascara to set
     */
    public void setMascara(String mascara) {
        this.mascara = mascara;
    }

    /**
     * @param filial the filial to set
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * @return the convenio
     */
    public ConvenioVO getConvenio() {
        return convenio;
    }

    /**
     * @param convenio the convenio to set
     */
    public void setConvenio(ConvenioVO convenio) {
        this.convenio = convenio;
    }

    /**
     * Método para obter Contador da matrícula do Convênio.
     * @return contador
     */
    public int getContador() {
        // Unboxes the Integer field, so calling this while contador is null throws
        // NullPointerException.
        return contador;
    }

    /**
     * Método para adicionar Contador na matrícula do Convênio.
     * @param contador the contador to set
     */
    public void setContador(int contador) {
        // The int is autoboxed, so contador can never be set back to null through this setter.
        this.contador = contador;
    }

    /**
     * Método para obter Operação da matrícula do Convênio.
     * @return operacao
     */
    public String getOperacao() {
        return operacao;
    }

    /**
     * Método para setar a operação na matrícula do Convênio.
     * @param operacao the operacao to set
     */
    public void setOperacao(String operacao) {
        // operacao is mapped not-null, so it must be set before the row is stored.
        this.operacao = operacao;
    }

    /**
     * Converte esta matrícula para o Bean correspondente.
     * @return Bean da matrícula do Convênio
     */
    public AbstractThreadBean toBean() {
        // Builds a new ConvenioMatriculaBean and carries over contador, convenio, filial and
        // operacao.
        ConvenioMatriculaBean convenioMatriculaVO = new ConvenioMatriculaBean();
        // Goes through getContador, so a null contador throws here before any Bean is returned.
        convenioMatriculaVO.setContador(this.getContador());
        convenioMatriculaVO.setConvenio(this.getConvenio());
        convenioMatriculaVO.setFilial(this.getFilial());
        convenioMatriculaVO.setOperacao(this.getOperacao());
        return convenioMatriculaVO;
    }
}
