/*
 * Reads and writes sector records, and the sector-user links in setoresusuario, by building SQL
 * strings and running them through Conexao or the inherited load/loadVO helpers. Single-record
 * lookups return a result only when exactly one row matches. Numeric keys go through numero before
 * being concatenated, and text keys go through StringUtil.textoDBEscape. Inserting or deleting a
 * sector-user link also calls validarSetor, which keeps set_enviarmensagemretificado on setores in
 * step with whether any link of the same tipo exists for that sector.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.SetorBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorUsuarioVO;
import evtevex.model.vo.cadastro.exame.SetorVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SetorDao extends AbstractThreadDao {
    @Deprecated
    public AbstractThreadBean getBean(String codigo) {
        return null;
    }
    /**
     * Looks up a sector by branch and sector code, and returns null for zero or several matches. A
     * non-numeric code makes numero throw NumberFormatException before any query runs.
     */
    public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
	Set setores = load(SetorBean.class, " where fil_codigo = "+ numero(filial) + " and set_codigo = "+ numero(codigo));
	if (setores != null && setores.size() != 0 && setores.size() <= 1) {
	    return (AbstractThreadBean) setores.toArray()[0];
	} else {
	    return null;
	}
    }
    
    /**
     * Lists the sectors linked to an exam through examesetor within one branch. The exam code is
     * escaped as text, not parsed as a number. No match gives null, not an empty list.
     */
    public ArrayList<SetorBean> getSetoresExame(String codigoFilial, String codigoExame) throws ThreadDaoException {
	StringBuilder buf = new StringBuilder();
	buf.append(" select set.* ");
	buf.append("   from examesetor ese ");
	buf.append("   join setores set on ese.fil_codigo = set.fil_codigo and ese.set_codigo = set.set_codigo ");
	buf.append("  where ese.fil_codigo = ").append(numero(codigoFilial));
	buf.append("    and ese.exa_codigo = ").append(StringUtil.textoDBEscape(codigoExame)).append(" ");
	Set setores = loadManual(SetorBean.class, buf.toString());
	if (setores != null && setores.size() != 0) {
	    return new ArrayList<SetorBean>(setores);
	} else {
	    return null;
	}	
    }
    
    /**
     * Same single-match rule as getBean, but the result is built through loadVO as a SetorVO.
     */
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
	Set setores = loadVO(SetorVO.class, " where fil_codigo = "+ numero(filial) + " and set_codigo = "+ numero(codigo));
	if (setores != null && setores.size() != 0 && setores.size() <= 1) {
	    return (AbstractThreadVO) setores.toArray()[0];
	} else {
	    return null;
	}
    }
    
    /**
     * Uses Variaveis.filialPadrao as the branch instead of taking it as an argument.
     */
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
	Set setores = loadVO(SetorVO.class, " where fil_codigo = "+ Variaveis.filialPadrao +" and set_codigo = "+ numero(codigo));
	if (setores != null && setores.size() != 0 && setores.size() <= 1) {
	    return (AbstractThreadVO) setores.toArray()[0];
	} else {
	    return null;
	}
    }    
	
    @Deprecated
    public void delete(AbstractThreadBean bean, String filial) {
    }
    
    @Deprecated
    public void insert(AbstractThreadBean bean, String filial) {
    }

    @Deprecated
    public void update(AbstractThreadBean bean, String filial) {
    }
    
    /**
     * Builds a SetorVO from a direct query and returns null when no row matches. The left join
     * keeps the sector even when no user matches, and then the user name is null. User codes are
     * compared case-insensitively through upper().
     */
    public SetorVO loadVO(String filial, String codigoSetor) throws SQLException {
	Statement st = Conexao.getStatement();
	ResultSet rs;
	SetorVO setorVO = null;
        StringBuilder buf = new StringBuilder();
	buf.append(" select a.set_descricao ");
	buf.append("       ,a.set_cor ");
	buf.append("       ,a.set_sigla ");
	buf.append("       ,a.set_responsavel ");
	buf.append("       ,a.usr_codigo ");
	buf.append("       ,b.usr_nome ");
	buf.append("       ,a.set_impressora ");
	buf.append("       ,a.set_enviarmensagem ");
	buf.append("       ,a.set_enviarmensagemretificado ");
	buf.append("       ,a.ide_codigo, set_tipoalimentos, a.set_assinarlaudodigital, a.usr_codlaudodigital ");
	buf.append("   from setores a ");
	buf.append("   left join usuario b on upper(a.usr_codigo) = upper(b.usr_codigo) ");
	buf.append("  where a.fil_codigo = ").append(numero(filial));
	buf.append("    and a.set_codigo = ").append(numero(codigoSetor));
	rs = Conexao.executeQuery(st, buf.toString());
	if(rs.next()) {
	    setorVO = new SetorVO();
	    UsuarioVO user = new UsuarioVO();
	    // The code is taken from the argument, not from the row. numero has already accepted it as
	    // a long, but Integer.parseInt still throws for values beyond int range.
	    setorVO.setCodigo(Integer.parseInt(codigoSetor));
	    setorVO.setDescricao(rs.getString("set_descricao"));
	    setorVO.setResponsavel(rs.getString("set_responsavel"));
	    setorVO.setSigla(rs.getString("set_sigla"));
	    setorVO.setCor(rs.getString("set_cor"));
	    user.setCodigo(rs.getString("usr_codigo"));
	    user.setNome(rs.getString("usr_nome"));
	    setorVO.setUsuario(user);
	    setorVO.setImpressora(rs.getString("set_impressora"));
	    // Under standard JDBC, getInt reads a SQL null as 0 and getBoolean reads it as false, so
	    // null columns become 0 or false here.
	    setorVO.setIdentificacaoLamina(rs.getInt("ide_codigo"));
	    setorVO.setTipoAlimentos(rs.getString("set_tipoalimentos"));
	    setorVO.setEnviarMensagem(rs.getBoolean("set_enviarmensagem"));
	    setorVO.setEnviarMensagemRetificado(rs.getBoolean("set_enviarmensagemretificado"));
	    setorVO.setAssinarLaudoDigital(rs.getBoolean("set_assinarlaudodigital"));
	    setorVO.setUsuarioAssinaLaudoDigital(rs.getString("usr_codlaudodigital"));
	}
	return setorVO;
    }

    public void inserirSetorUsuario(SetorUsuarioVO setorUsuarioVO) throws SQLException {
	// Must run before the insert: it checks whether a link of this tipo already exists for the
	// sector. If none does, the sector's flag is set to true. Run after the insert, it would
	// always find the new row and never set the flag.
	validarSetor(Conexao.getStatement(), setorUsuarioVO, true);
	
        StringBuilder sql = new StringBuilder();
	sql.append("insert into setoresusuario (fil_codigo, set_codigo, usr_codigo, seu_tipo) values (");
        sql.append(setorUsuarioVO.getCodigoFilial()).append(", ");
        sql.append(setorUsuarioVO.getCodigoSetor()).append(", ");
        sql.append(StringUtil.textoDBEscape(setorUsuarioVO.getCodigoUsuario())).append(", ");
        sql.append(StringUtil.textoDBEscape(setorUsuarioVO.getTipo())).append(")");
	Conexao.executeUpdate(setorUsuarioVO.getCodigoFilial().toString(), Conexao.getStatement(), sql);
    }    

    /**
     * Returns every link for the given branch and sector, narrowed to one user only when a user
     * code is given. No rows give an empty list, never null.
     */
    public List<SetorUsuarioVO> buscaUsuarioSetor(SetorUsuarioVO setorUsuarioVO) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("select s.fil_codigo, s.set_codigo, s.usr_codigo, s.seu_tipo ");
        sql.append(" from setoresusuario s ");
        sql.append(" where s.fil_codigo = ").append(setorUsuarioVO.getCodigoFilial());
        if(!Funcoes.textoVazio(setorUsuarioVO.getCodigoUsuario())){
            sql.append("    and s.usr_codigo = ").append(StringUtil.textoDBEscape(setorUsuarioVO.getCodigoUsuario()));
        }

        sql.append(" and s.set_codigo = ").append(setorUsuarioVO.getCodigoSetor());
        sql.append(" and s.set_codigo = ").append(setorUsuarioVO.getCodigoSetor());

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql.toString());
        List<SetorUsuarioVO> listaSetor = new ArrayList<SetorUsuarioVO>();

        while(rs.next()) {
            SetorUsuarioVO setorUsuario = new SetorUsuarioVO();
            setorUsuario.setCodigoFilial(rs.getInt("fil_codigo"));
            setorUsuario.setCodigoSetor(rs.getInt("set_codigo"));
            setorUsuario.setCodigoUsuario(rs.getString("usr_codigo"));
            setorUsuario.setTipo(rs.getString("seu_tipo"));

            listaSetor.add(setorUsuario);
        }

        return listaSetor;
    }

    /**
     * Removes the link matching branch, sector, user and tipo, then calls validarSetor. If that
     * removed the last link of this tipo for the sector, the flag is set to false. The check has
     * to follow the delete so that only the remaining rows are counted.
     */
    public void deletar(SetorUsuarioVO setorUsuario) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("delete from setoresusuario s where s.fil_codigo = ");
        buf.append(setorUsuario.getCodigoFilial()).append(" and s.set_codigo = ");
        buf.append(setorUsuario.getCodigoSetor());
        buf.append(" and s.usr_codigo = ").append(StringUtil.textoDBEscape(setorUsuario.getCodigoUsuario()));
	buf.append(" and seu_tipo = ").append(StringUtil.textoDBEscape(setorUsuario.getTipo()));
	Statement st = Conexao.getStatement();
	Conexao.executeUpdate(setorUsuario.getCodigoFilial().toString(), st, buf);
	validarSetor(st, setorUsuario, false);
    }
    
    /**
     * Queries with the given Statement and returns without changes when at least one link of the
     * given tipo remains for the sector. Otherwise it writes situacao into
     * set_enviarmensagemretificado, so the flag mirrors whether links of that tipo exist.
     */
    public void validarSetor(Statement st, SetorUsuarioVO setorUsuarioVO, boolean situacao) throws SQLException {
	StringBuilder buf = new StringBuilder();
	buf.append(" select s.set_codigo ");
	buf.append("   from setoresusuario s ");
	buf.append("  where s.fil_codigo = ").append(setorUsuarioVO.getCodigoFilial());
	buf.append(" and s.set_codigo = ").append(setorUsuarioVO.getCodigoSetor());
	buf.append(" and s.seu_tipo = ").append(StringUtil.textoDBEscape(setorUsuarioVO.getTipo()));
	ResultSet rs = Conexao.executeQuery(st, buf.toString());
	if (rs.next()) {
	    return;
	} else {
	    StringBuilder but = new StringBuilder();
	    but.append(" update setores set ");
	    but.append("  set_enviarmensagemretificado = ").append(situacao);
	    but.append("  where fil_codigo = ").append(setorUsuarioVO.getCodigoFilial());
	    but.append(" and set_codigo = ").append(setorUsuarioVO.getCodigoSetor());	
	    Conexao.executeUpdate(setorUsuarioVO.getCodigoFilial().toString(), Conexao.getStatement(), but);
	}
    }

    /**
     * Turns a numeric key into a SQL literal. Null becomes the text null, and other values are
     * trimmed and reparsed, so " 007 " becomes "7". Non-numeric text throws NumberFormatException.
     */
    private static String numero(String valor) {
	if (valor == null) {
	    return "null";
	}
	return String.valueOf(Long.parseLong(valor.trim()));
    }
}
