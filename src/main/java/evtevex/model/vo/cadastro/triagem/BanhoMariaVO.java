/*
 * Holds a banhomaria row keyed by FilialVO and codigo, with a description, an inativo flag and two
 * optional links, one to a SetorVO and one to a UsuarioVO. The links are held as whole objects, so
 * a caller reaches the sector or user through them rather than through a code field.
 */
package evtevex.model.vo.cadastro.triagem;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;

/**
 * Mapeamento VO da tabela banhomaria (mesmas colunas de BanhoMariaBean).
 */
@DataBaseTable(value = "banhomaria")
public class BanhoMariaVO extends AbstractThreadVO {

    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    @DataBaseForeignKey
    private FilialVO filial;

    @DataBaseField(value = "ban_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private Integer codigo;

    @DataBaseField(value = "ban_descricao")
    private String descricao;

    /**
     * Boxed Boolean, so null is a third state besides true and false.
     */
    @DataBaseField(value = "ban_inativo")
    private Boolean inativo;

    /**
     * Annotated only as a foreign key and not as not null, so the row can exist with no sector.
     */
    @DataBaseField(value = "set_codigo")
    @DataBaseForeignKey
    private SetorVO setor;

    /**
     * Same shape as setor; SetorVO comes from the exame package and UsuarioVO from auxiliares.
     */
    @DataBaseField(value = "usr_codigo")
    @DataBaseForeignKey
    private UsuarioVO usuario;

    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }

    public SetorVO getSetor() {
        return setor;
    }

    public void setSetor(SetorVO setor) {
        this.setor = setor;
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

}
