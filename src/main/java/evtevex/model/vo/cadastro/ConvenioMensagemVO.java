package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

/**
 * <B>Entidade</B> responsável por armazenar hístorico de mensagens do convênio <BR>
 * <B>Função</B> Objetivo: Armazenar todo o Histórico de mensagens do convênio associado com o
 * usuário que atualizou a mensagem do Convênio <BR>
 */
@DataBaseTable("conveniomensagem")
public class ConvenioMensagemVO extends AbstractThreadVO {

    /**
     * Chave Primária da filial convênio.
     */
    @DataBaseField("fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    /**
     * Chave Primária do convênio.
     */
    @DataBaseField("con_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO convenio;

    /**
     * Chave Primária Código.
     */
    @DataBaseField("cme_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    /**
     * Chave Extrangeira pra Usuário
     */
    @DataBaseField("usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;

    /**
     * Método para recuperar a filial convênto.
     * @return filial
     */
    public FilialVO getFilial() {
        // filial, convenio and codigo form the key of conveniomensagem, and all three are
        // not-null.
        return filial;
    }

    /**
     * Método para adicionar filial convenio.
     * @param filial the filial to set
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * Método para recuperar o convênio convênio.
     * @return the convenio
     */
    public FilialVO getConvenio() {
        return convenio;
    }

    /**
     * Método para adicionar convênio convenio.
     * @param convenio the convenio to set
     */
    public void setConvenio(FilialVO convenio) {
        this.convenio = convenio;
    }

    /**
     * Método para recuperar o código convênio.
     * @return the codigo
     */
    public Integer getCodigo() {
        // codigo is a not-null key part but, unlike ConvenioHistoricoCotaVO.codigo, is not marked
        // serial. It must be set before the row is stored.
        return codigo;
    }

    /**
     * Método para adicionar o código na entidade.
     * @param codigo the codigo to set
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    /**
     * Método para recuperar o usuário convênio.
     * @return the usuario
     */
    public UsuarioVO getUsuario() {
        // usuario is the only reference not in the key and not marked not-null, so it may be null.
        return usuario;
    }

    /**
     * Método para adicionar o usuário convênio.
     * @param usuario the usuario to set
     */
    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

}
