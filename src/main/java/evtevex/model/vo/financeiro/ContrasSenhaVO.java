/*
 * Holds one "contrasenha" row keyed by filial and an Integer codigo, with a UsuarioVO reference
 * that is tagged required. The accessors store and return values as given, and nothing in this
 * class enforces the tags.
 */
package evtevex.model.vo.financeiro;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

@DataBaseTable(value = "contrasenha")
public class ContrasSenhaVO extends AbstractThreadVO{

	@DataBaseField(value = "fil_codigo")
	@DataBaseFieldNotNull
	@DataBaseForeignKey
	@DataBasePrimaryKey
	private FilialVO filial;
	
	@DataBaseField(value = "cse_codigo")
	@DataBaseFieldNotNull
	@DataBasePrimaryKey
	private Integer codigo;
	
	/**
	 * Usuario is tagged DataBaseFieldNotNull but, unlike filial, is not tagged DataBaseForeignKey,
	 * and it is not part of the key.
	 */
	@DataBaseField(value = "usr_codigo")
	@DataBaseFieldNotNull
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

	public UsuarioVO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioVO usuario) {
		this.usuario = usuario;
	}
}
