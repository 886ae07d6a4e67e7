/*
 * Maps a row of table responsavelcertificado, pairing a branch with a user, and turns it into a
 * ResponsavelCertificadoVO. No accessors are declared here, and toVO is the only method.
 */
package evtevex.model.bean.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.ResponsavelCertificadoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

@DataBaseTable("responsavelcertificado")
public class ResponsavelCertificadoBean extends AbstractThreadBean {

	@DataBaseField("fil_codigo")
	@DataBaseForeignKey
	@DataBasePrimaryKey
	@DataBaseFieldNotNull    
	private FilialVO filial;
	
	/**
	 * Not marked as not-null or as primary key, so the key is the filial alone and usuario may be
	 * null.
	 */
	@DataBaseField("usr_codigo")
	@DataBaseForeignKey
	private UsuarioVO usuario;

	@Override
	public AbstractThreadBean toVO() {
		ResponsavelCertificadoVO vo = new ResponsavelCertificadoVO();
		vo.setFilial(filial);
		vo.setUsuario(usuario);
		return vo;
	}
	
}
