/*
 * Maps a row of the salaatendimento table, keyed by filial plus codigo, with a description, a
 * collector count and a flag for showing a counter. Four of the five setters also pass the
 * property name to the inherited addCampoAlterado, while setQtdeColetadores only assigns.
 */
package evtevex.model.vo.cadastro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;

@DataBaseTable ("salaatendimento")
public class SalaAtendimentoVO extends AbstractThreadVO {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private FilialVO filial;
	
	@DataBaseField("sal_descricao")
	private String descricao;
	
	// codigo is the second half of the composite key; with filial it identifies the room row.
	@DataBaseField("sal_codigo")
	@DataBasePrimaryKey
	@DataBaseFieldNotNull
	private Integer codigo;
	
	@DataBaseField("sal_qtdecoletadores")
	private Integer qtdeColetadores;
	
	@DataBaseField("sal_apresentarcontador")
	private Boolean apresentarContador;
	
	public Integer getQtdeColetadores() {
        return qtdeColetadores;
    }

    // This setter records no changed-field name, so a change to qtdeColetadores alone is not
    // passed to addCampoAlterado.
    public void setQtdeColetadores(Integer qtdeColetadores) {
        this.qtdeColetadores = qtdeColetadores;
    }

    public FilialVO getFilial() {
		return filial;
	}

	public void setFilial(FilialVO filial) {
		this.filial = filial;
		// Passes the Java field name, not the column name fil_codigo.
		addCampoAlterado ("filial");
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
		addCampoAlterado ("descricao");
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
		addCampoAlterado ("codigo");
	}

	public Boolean getApresentarContador() {
        return apresentarContador;
    }

    public void setApresentarContador(Boolean apresentarContador) {
        this.apresentarContador = apresentarContador;
        addCampoAlterado ("apresentarContador");
    }
}
