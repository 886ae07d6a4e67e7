/*
 * Reads and updates the links between non-conformity sectors and users. Map-based lookups build a
 * column=value where clause, and getBeans also attaches each link's user messages, loaded through
 * UsuarioMensagemService. The other methods run raw SQL through Conexao's statement. Two flag
 * queries and one existence check each return a single boolean column, and confirmaLeituraMsgNcf
 * stamps the read time. String values placed inside quotes pass through escaparAspas, while other
 * values are appended as they are.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.SetorNaoConformidadeBean;
import evtevex.model.bean.cadastro.SetorNaoConformidadeUsuarioBean;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.SetorNaoConformidadeUsuarioVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioMensagemVO;
import evtevex.service.cadastro.auxiliares.UsuarioMensagemService;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SetorNaoConformidadeUsuarioDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	private UsuarioMensagemService usuarioMensagemService = new UsuarioMensagemService();
	
	public SetorNaoConformidadeUsuarioDao(){
		
	}

	// duplica aspas simples para uso do valor dentro de um literal SQL
	private static String escaparAspas(Object valor){
		// For example, d'agua becomes d''agua. A null value becomes the text null through
		// String.valueOf.
		return String.valueOf(valor).replace("'", "''");
	}

	@Override
	public AbstractThreadBean getBean(Map<String,Object> chaves) throws ThreadDaoException{
		List<String> whe = new ArrayList<String>();
		for(String cha : chaves.keySet())
			whe.add(cha + "=" + getValorParaBanco(chaves.get(cha)));

		String where = " where " + StringUtil.implode(whe, " and ");
		Set aux = this.load(SetorNaoConformidadeUsuarioBean.class,where);
	
		// Zero matches and several matches both give null.
		if(aux == null || aux.size() == 0 || aux.size() > 1)return null;
		
		return (SetorNaoConformidadeUsuarioBean)aux.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(Map<String,Object> chaves) throws ThreadDaoException{
		List<String> whe = new ArrayList<String>();
		for(String cha : chaves.keySet())
			whe.add(cha + "=" + getValorParaBanco(chaves.get(cha)));

		String where = " where " + StringUtil.implode(whe, " and ");
		Set aux = this.loadVO(SetorNaoConformidadeUsuarioVO.class,where);
	
		if(aux == null || aux.size() == 0 || aux.size() > 1)return null;
		
		return (SetorNaoConformidadeUsuarioVO)aux.toArray()[0];
	}
	

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}
	
	public Collection<? extends SetorNaoConformidadeUsuarioVO> getVOs(Map<String,Object> chaves) throws ThreadDaoException{
		List<String> whe = new ArrayList<String>();
		for(String cha : chaves.keySet())
			whe.add(cha + "=" + getValorParaBanco(chaves.get(cha)));
		String where = " where " + StringUtil.implode(whe, " and ");
		Set aux = this.loadVO(SetorNaoConformidadeUsuarioVO.class,where);	
		if(aux == null || aux.size() == 0)return null;
		return new ArrayList<SetorNaoConformidadeUsuarioVO>(aux);
	}
	
	public Collection<? extends SetorNaoConformidadeUsuarioBean> getBeans(Map<String,Object> chaves) throws Exception{
		List<String> whe = new ArrayList<String>();
		for(String cha : chaves.keySet())
			whe.add(cha + "=" + getValorParaBanco(chaves.get(cha)));

		String where = " where " + StringUtil.implode(whe, " and ");
		Set aux = this.loadVO(SetorNaoConformidadeUsuarioBean.class,where);
		
		// For each link, the message query matches branch, non-conformity, sector and the user's
		// code, with the user's code quoted and escaped. The messages found are added to the
		// bean's existing message collection.
		for (Object object : aux) {
			
			SetorNaoConformidadeUsuarioBean bean = (SetorNaoConformidadeUsuarioBean) object;
			
			Set<UsuarioMensagemBean> mensagemBeans = usuarioMensagemService.load(" where fil_codigo = " + bean.getFilial().getCodigo() + " and nac_codigo = " + bean.getNaoConformidade().getCodigo() + " and sna_codigo = " + bean.getSetorNaoConformidadeVO().getCodigo()+ " and usr_codnaoconformidade = " + "'" + escaparAspas(bean.getUsuarioVO().getCodigo()) + "'");
			
			for (UsuarioMensagemBean usuarioMensagemBean : mensagemBeans) {
				bean.getUsuarioMensagemBeans().add(usuarioMensagemBean);
			}			
		}

		// An empty result gives null instead of an empty list.
		if(aux == null || aux.size() == 0)return null;
		return new ArrayList<SetorNaoConformidadeUsuarioBean>(aux);
	}
	
	
	public boolean usuarioSetorNotificado(Integer codNcf, String user){
		
		try {
			StringBuilder sql = new StringBuilder();

			// The inner select yields true when a row with a set notification date exists, and
			// null when no such row exists. The outer case turns that into true or false. Because
			// the outer select has no FROM, it always returns exactly one row, so a single
			// rs.next() reaches the value.
			sql.append(" select (case when (select (snu_datanotificado is not null) is true from setoresnaoconformidadeusuario ");
			sql.append(" where nac_codigo = ").append(codNcf);
			sql.append(" and usr_codigo = '").append(escaparAspas(user));
			sql.append("' and snu_datanotificado is not null limit 1) is not null and true ");
			sql.append(" then true else false end) as usuarioJaFoiNotificado ");

			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

			rs.next();

			return rs.getBoolean("usuarioJaFoiNotificado");

		} catch (Exception e) {
			// Any failure, SQL errors included, is rethrown as an unchecked exception with the
			// cause attached, so callers need no throws clause.
			throw new RuntimeException("Não foi possível consultar notificação de não conformidade de usuários.", e);
		}
	}
	


	public boolean usuarioSetorResponsavelNotificado(Integer codNcf, String user){
		
		try {
			StringBuilder sql = new StringBuilder();

			// Gives true when some sector of the given non-conformity names the user as its
			// responsible person, and false when none does.
			sql.append(" select (case when (select (usr_codresponsavelsetor = '").append(escaparAspas(user));
			sql.append("') is true from setoresnaoconformidade ");
			sql.append(" where nac_codigo = ").append(codNcf);
			sql.append(" and usr_codresponsavelsetor = '").append(escaparAspas(user));
			sql.append("' limit 1) is not null and true ");
			sql.append(" then true else false end) as usuarioJaFoiNotificado ");


			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

			rs.next();

			return rs.getBoolean("usuarioJaFoiNotificado");

		} catch (Exception e) {
			throw new RuntimeException("Não foi possível consultar notificação de não conformidade de usuários.", e);
		}
	}
	
	public boolean existe(SetorNaoConformidadeUsuarioBean setorUser, SetorNaoConformidadeBean setor){
		try {
			StringBuilder sql = new StringBuilder();
			
			// Reads the notification date of the link for the default branch, sector and user. The
			// result is true only when that row exists and its date is set, so a link that exists
			// but was never notified also gives false. If more than one row matches, the scalar
			// subquery fails, and that failure surfaces as the RuntimeException.
			sql.append(" select (case when (select  snu_datanotificado  from setoresnaoconformidadeusuario where fil_codigo = " + Variaveis.filialPadrao );
			sql.append(" and sna_codigo = ").append(setor.getCodigo());
			sql.append(" and usr_codigo = '").append(escaparAspas(setorUser.getUsuarioVO().getCodigo())).append("')");
			sql.append(" is not null then true else false end ) as existe ");

			ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());

			rs.next();
			
			return rs.getBoolean("existe");
			
		} catch (Exception e) {
			throw new RuntimeException("Não foi possível verificar existência do registro.", e);
		}
	}

	
	public void confirmaLeituraMsgNcf(UsuarioMensagemVO usuarioMensagemBean) throws SQLException{
		
		StringBuilder sql = new StringBuilder();			
		// Sets the read time on every row matching the non-conformity, branch, sector and user.
		// Matching no row is not an error, and SQL errors reach the caller as SQLException.
		sql.append(" update setoresnaoconformidadeusuario  SET snu_dataleitura = current_timestamp ");
		sql.append(" where nac_codigo = ").append(usuarioMensagemBean.getNaoConformidadeVO().getCodigo());
		sql.append(" and fil_codigo = ").append(usuarioMensagemBean.getFilial().getCodigo());
		sql.append(" and sna_codigo = ").append(usuarioMensagemBean.getSetorNaoConformidadeVO().getCodigo());
		sql.append(" and usr_codigo = '").append(escaparAspas(usuarioMensagemBean.getCodUsuarioNcf())).append("'");

		Conexao.getStatement().execute(sql.toString());
		
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		return null;
	}

}
