/*
 * Reads patient records and patient-related facts from the database for a branch code (filial) and
 * a patient code. Bean and VO lookups build a where clause, hand it to the inherited load or
 * loadVO, and accept the result only when exactly one record matched. The yes/no and prontuario
 * queries build raw SQL and run it through Conexao on a statement from Conexao.getStatement(). The
 * single-code overloads fall back to Variaveis.filialPadrao, and getPacienteRequisicao reuses
 * getVO once it has found the patient code of a requisition.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PacienteDao. Implementa as operações de bancos básicas para a classe
 * PacienteBean
 * 
 * @category Model DAO - Operações destinadas para a realizaão de operações
 *           específicas no banco de dados
 */
public class PacienteDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    public AbstractThreadBean getBean(final String filial, final String codigo) throws ThreadDaoException {
        // Filters on both fil_codigo and pac_codigo, each value passed through getValorParaBanco
        // before being concatenated into the clause.
        final String where = " where fil_codigo = " + getValorParaBanco(filial) + " and pac_codigo = " + getValorParaBanco(codigo);
        final Set<?> pacientes = this.loadVO(PacienteBean.class, where);

        // The three tests together accept only a set holding exactly one element, so a null set,
        // an empty set or two records with the same keys all end in null rather than an arbitrary
        // pick.
        if ((null != pacientes) && (0 != pacientes.size()) && (pacientes.size() <= 1)) {
            return (AbstractThreadBean) pacientes.toArray()[0];
        }
        return null;
    }
    
    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
	// Uses the default branch from Variaveis, so a caller working in another branch has to use the
	// two-argument overload.
	return this.getBean(Variaveis.filialPadrao, codigo);
    }

    @Override
    public AbstractThreadVO getVO(final String filial, final String codigo) throws ThreadDaoException {
	// Same filter and single-match rule as getBean(filial, codigo), but the records come back as
	// PacienteVO.
	final String where = " where fil_codigo = " + getValorParaBanco(filial) + " and pac_codigo = " + getValorParaBanco(codigo);
	final Set<?> pacientes = this.loadVO(PacienteVO.class, where);

	if ((null != pacientes) && (0 != pacientes.size()) && (pacientes.size() <= 1)) {
	    return (AbstractThreadVO) pacientes.toArray()[0];
	}
	return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
	return this.getVO(Variaveis.filialPadrao, codigo);
    }

    @Override
    @Deprecated
    public Set load(Class classe) throws ThreadDaoException {
	// Adds no behaviour and only passes the class on to the inherited load.
	return super.load(classe);
    }

    /**
     * obtem o paciente baseado em uma requisicao
     * @param filial
     * @param codigoRequisicao
     * @return
     * @throws ThreadDaoException
     * @throws SQLException
     */
    public PacienteVO getPacienteRequisicao(String filial, String codigoRequisicao) throws ThreadDaoException, SQLException {
	// The patient code is found through the requisition and the full record is then fetched by
	// getVO, so each call runs two queries.
	final StringBuilder buf = new StringBuilder();
	buf.append(" select pac.pac_codigo as codigo ");
	buf.append("   from requisicao req ");
	// Because of the left join, a requisition whose patient row is missing still yields a row with
	// a null codigo, and that null is passed on to getVO.
	buf.append("   left join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
	buf.append("  where req.req_codigo = ").append(getValorParaBanco(codigoRequisicao));
	buf.append("    and req.fil_codigo = ").append(getValorParaBanco(filial));
	
	ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
	// Only the first row is read, and null is returned when no requisition matches the code and
	// branch.
	if(rs.next())
	    return (PacienteVO) this.getVO(filial, rs.getString("codigo"));
	return null;
    }

    /**
     * Verifica se há exames lançados para este pacienteE que possuam laudo.
     * @param filial
     * @param codigoPaciente
     * @return
     * @throws SQLException
     */
    public boolean verificaHaExamesLancadosConferidos(String filial, String codigoPaciente) throws SQLException {
	StringBuilder buf = new StringBuilder();
	
	// conta os exames com situação 'C' ou 'L', ignorando exames e requisições excluídos
	
	buf.append(" select COUNT(1) as qtde ");
	buf.append("   from examerequisicao exr ");
	buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
	buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
	buf.append("  where exr.exr_situacao IN ('").append("C").append("', '").append("L").append("') ");
	buf.append("    and pac.fil_codigo = ").append(getValorParaBanco(filial));
	buf.append("    and pac.pac_codigo = ").append(getValorParaBanco(codigoPaciente));
	// A null deletion flag makes the NOT condition unknown in SQL, so such rows are left out of
	// the count just like deleted ones.
	buf.append("    and NOT req.req_excluida ");
	buf.append("    and NOT exr.exr_excluido ");
	
	ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
	// An aggregate without GROUP BY returns one row, so the count decides the result: 0 gives
	// false and any positive count gives true.
	if(rs.next()) {
	    int qtde = rs.getInt("qtde");
	    return qtde > 0;
	}
	return false;
    }
    
    /**
     * verifica se o paciente marcou que não possui informação de e-mail
     * @param filial
     * @param codigoPaciente
     * @return
     * @throws SQLException
     */
    public boolean isEmailNaoInformado(String filial, String codigoPaciente) throws SQLException {
	StringBuilder buf = new StringBuilder();
	
	// COALESCE turns a null flag into false, so true comes back only when the stored flag is true.
	buf.append(" select COALESCE(pac_emailnaoinformado, false) informado ");
	buf.append("   from paciente ");
	buf.append("  where fil_codigo = ").append(getValorParaBanco(filial));
	buf.append("    and pac_codigo = ").append(getValorParaBanco(codigoPaciente));
	
	ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
	if(rs.next()) {
	    return rs.getBoolean("informado");
	}
	// A missing patient row also gives false, which a caller cannot tell apart from an unset flag.
	return false;
    }

    /**
     * Returns true when the stored e-mail is null, empty or only blanks, and false when any other
     * character is left or when no patient row matches.
     */
    public boolean isEmailVazio(String filial, String codigoPaciente) throws SQLException {
	StringBuilder buf = new StringBuilder();
	
	// The expression is true when something remains after trimming; for "  " trim gives "", length
	// 0, so informado is false and the method returns true.
	buf.append(" select length(COALESCE(trim(pac_email), '')) > 0 informado ");
	buf.append("   from paciente ");
	buf.append("  where fil_codigo = ").append(getValorParaBanco(filial));
	buf.append("    and pac_codigo = ").append(getValorParaBanco(codigoPaciente));
	
	ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
	if(rs.next()) {
	    return !rs.getBoolean("informado");
	}
	return false;
    }
    
    /**
     * Retorna se o celular esta vazio
     * @param filial
     * @param codigoPaciente
     * @return true, se vazio
     * @throws SQLException
     */
    public boolean isCelularVazio(String filial, String codigoPaciente) throws SQLException {
	// Same rule as isEmailVazio applied to pac_celular: null, empty or blank counts as empty, and
	// a missing patient row yields false.
	StringBuilder buf = new StringBuilder();
	
	buf.append(" select length(COALESCE(trim(pac_celular), '')) > 0 informado ");
	buf.append("   from paciente ");
	buf.append("  where fil_codigo = ").append(getValorParaBanco(filial));
	buf.append("    and pac_codigo = ").append(getValorParaBanco(codigoPaciente));
	
	ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
	if(rs.next()) {
	    return !rs.getBoolean("informado");
	}
	return false;
    }
    
    /**
     * Retorna se o whatsapp esta vazio
     * @param filial
     * @param codigoPaciente
     * @return true, se vazio
     * @throws SQLException
     */
    public boolean isWhatsAppVazio(String filial, String codigoPaciente) throws SQLException {
	StringBuilder buf = new StringBuilder();
	
	// Same rule applied to pac_whatsapp, with the column value negated so that true means empty.
	buf.append(" select length(COALESCE(trim(pac_whatsapp), '')) > 0 informado ");
	buf.append("   from paciente ");
	buf.append("  where fil_codigo = ").append(getValorParaBanco(filial));
	buf.append("    and pac_codigo = ").append(getValorParaBanco(codigoPaciente));
	
	ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
	if(rs.next()) {
	    return !rs.getBoolean("informado");
	}
	return false;
    }

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
	// Each map entry becomes a "column=value" term and the terms are joined with " and "; keys
	// fil_codigo and pac_codigo give " where fil_codigo=<v1> and pac_codigo=<v2>" in the map's
	// iteration order. Keys are written into the SQL as column names, so they must match columns
	// of the patient table.
	List<String> wheres = new ArrayList<String>();
	for(String chave : chaves.keySet()) {
	    wheres.add(chave +"="+ getValorParaBanco(chaves.get(chave)));
	}
	   
	final String where = " where " + StringUtil.implode(wheres, " and ");
	final Set<?> aux = this.load(PacienteBean.class, where);

	// Exactly one match is required; no match or several matches give null.
	if ((null != aux) && (0 != aux.size()) && (aux.size() <= 1)) {
	    return (PacienteBean) aux.toArray()[0];
	}
	return null;
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
	List<String> wheres = new ArrayList<String>();
	for(String chave : chaves.keySet()) {
	    wheres.add(chave +"="+ getValorParaBanco(chaves.get(chave)));
	}
	   
	final String where = " where " + StringUtil.implode(wheres, " and ");
	// Same clause building as getBean(Map), with the records loaded as PacienteVO.
	final Set<?> aux = this.loadVO(PacienteVO.class, where);

	if ((null != aux) && (0 != aux.size()) && (aux.size() <= 1)) {
	    return (PacienteVO) aux.toArray()[0];
	}
	return null;
    }

    /** Obtém o prontuário de um paciente.
     * @param codigoFilial - <tt>int<tt> com o código da filial requisitante
     * @param codigoPaciente - <tt>int</tt> com o código do paciente
     * @return <tt>String</tt> com o número do prontuário do paciente.
     */
    public String getProntuarioDoPaciente(int codigoFilial, int codigoPaciente) throws SQLException {
	StringBuilder sql = new StringBuilder();
	// COALESCE makes a null prontuario come back as an empty string; the int codes are appended
	// directly rather than through getValorParaBanco.
	sql.append(" select coalesce(pac_prontuario,'') as prontuario from paciente ");
	sql.append(" where pac_codigo = ").append(codigoPaciente);
	sql.append(" and fil_codigo = ").append(codigoFilial);
	ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), sql);
	// Only the first row is read.
	rs.next();
	return rs.getString("prontuario");
    }
    
    /**
     * Metodo para busca do pacientes cujo nome e parcial do que foi passado
     * @param filCodigo
     * @param nome
     * @return
     * @throws ThreadDaoException 
     */
    public ArrayList getVOPaciente (String filCodigo, String nome) throws ThreadDaoException {
	StringBuilder where = new StringBuilder();
	where.append(" where fil_codigo = ").append(getValorParaBanco(filCodigo)) ;
	where.append(" and pac_nome ilike '").append(StringUtil.textoDB(nome)).append("' ");
	
	Set dadosPaciente = this.loadVO(PacienteVO.class,where.toString());

	// No match gives a new empty list; otherwise the set is copied into a new ArrayList in the
	// set's iteration order.
	if (dadosPaciente.isEmpty()) {
	    return new  ArrayList();
	}
       
	return new ArrayList(dadosPaciente);
    }

}
