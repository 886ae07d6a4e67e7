/*
 * Builds SQL text and runs it through Conexao to read the default branch's
 * (Variaveis.filialPadrao) requisitions, list each requisition's exams, fetch one exam's result
 * through a database function, and stamp an exam as exported with the user and server time. The
 * requisition query is narrowed by a date range and by optional lists of collection, agreement,
 * destination and exam codes. Numeric keys go into the SQL through numero, and text keys through
 * StringUtil.textoDBEscape. Rows from pegaExamesRequisicao carry exa_codigo and mco_codigo, the
 * keys that getXmlResultado and atualizaExportacaoDialSist take.
 */
package evtevex.laboratorio.exportacao.dialsist;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**Classe responsável por ler os dados da requisicao*/
public class DialSistDao
{
	/**Monta o select para consulta as requisicoes*/
	private String getSelectRequisicao(String[] itemColeta, String[] itemConvenio, String[] itemDestino, String[] itemExame, String dataInicial, String dataFinal)
	{
		SimpleDateFormat	sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		// distinct collapses the repeated rows that the join with examerequisicao yields, one per
		// exam of the same requisition.
		StringBuilder bui = new StringBuilder("select distinct ");
		try
		{
			bui.append("  a.req_codigo, a.req_data, g.pac_codigo, g.pac_nome, a.con_codigo, a.req_idade, a.req_anomes, a.des_codigo, g.pac_cpf, g.pac_tipopessoa, ");
			bui.append("  a.req_matricula ");
			
			bui.append("from requisicao a ");
			bui.append("left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
			bui.append("left join paciente g on a.fil_codigo = g.fil_codigo and a.pac_codigo = g.pac_codigo ");
			bui.append("where a.fil_codigo = "	).append(Variaveis.filialPadrao);
			bui.append(" and a.req_excluida = false ");

			// A bound is added only when Funcoes.verificaData accepts the text. It is read
			// day-first and rewritten month-first, so a day 31 of month 01 is sent as 01/31.
			if (Funcoes.verificaData(dataInicial)) {
				// The builder already holds the select text here, so the and is always appended.
				if (bui.length() > 0)
					bui.append(" and ");

				bui.append(" a.req_data >= '"	).append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(dataInicial))).append("' ");
			}
			if (Funcoes.verificaData(dataFinal)) {
				if (bui.length() > 0)
					bui.append(" and ");
				bui.append("a.req_data <= '" 	).append(Funcoes.formataData("MM/dd/yyyy", sdf.parse(dataFinal))).append("' ");
			}

			// Each filter list adds an or-group only when it has items. The exam filter tests the
			// joined examerequisicao rows, so a requisition qualifies if any one of its exams
			// matches.
			if (itemColeta != null && itemColeta.length > 0)
				addExpressao(bui, getExpressao("a.col_codigo", itemColeta, true));

			if (itemConvenio != null && itemConvenio.length > 0)
				addExpressao(bui, getExpressao("a.con_codigo", itemConvenio, false));

			if (itemDestino != null && itemDestino.length > 0)
				addExpressao(bui, getExpressao("a.des_codigo", itemDestino, true));

			if (itemExame != null && itemExame.length > 0)
				addExpressao(bui, getExpressao("b.exa_codigo", itemExame, true));

			bui.append(" order by g.pac_nome ");
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ExportarResultadoTexto: 455");
		}
		
		return bui.toString();
	}
	
	/**Devolve o valor informado como numero inteiro para ser usado no select*/
	private static String numero(String valor) throws SQLException
	{
		// Trims the value and parses it as a long. For example " 42 " becomes "42". A null,
		// non-numeric or out-of-range value becomes an SQLException, so no such text reaches the
		// query.
		if (valor == null)
			throw new SQLException("Valor numérico não informado");
		try
		{
			return String.valueOf(Long.parseLong(valor.trim()));
		}
		catch (NumberFormatException e)
		{
			throw new SQLException("Valor numérico inválido: " + valor);
		}
	}
	
	/**Adiciona o operador and caso o StringBuilder nao esteja vazio*/
	private void addExpressao(StringBuilder bui, String exp) {
		// Empty or null expressions are skipped, which lets getExpressao return "" to mean no
		// filter.
		if (exp != null && exp.length() > 0) {
			if (bui.length() > 0)
				bui.append("and ");
			bui.append(exp);
			bui.append(' ');
		}
	}
	
	/**
	 * Joins one equality per value with or, inside parentheses. For example, ("a.con_codigo",
	 * {"3","7"}) gives (a.con_codigo = e3 or a.con_codigo = e7), where each e is the value after
	 * StringUtil.textoDBEscape. A null field, null array or empty array gives "".
	 */
	public static String getExpressao(String campo, String[] valores, boolean aspas)
	{
		if (campo == null || valores == null || valores.length <= 0)
			return "";

		StringBuilder buf = new StringBuilder("(");
		for (int i=0; i < valores.length; i++) {
			if (i > 0)
				buf.append(" or ");
			buf.append(campo) .append(" = ") .append(StringUtil.textoDBEscape(valores[i]));
		}
		return buf.append(")").toString();
	}
	
    /**
     * Runs the requisition select and copies each row into a Registro, so the list stays usable
     * after the ResultSet.
     */
    public ArrayList<Registro> consultaRequisicoes(String[] itemColeta, String[] itemConvenio, String[] itemDestino, String[] itemExame, String dataInicial, String dataFinal) throws SQLException
    {
        getSelectRequisicao(itemColeta, itemConvenio, itemDestino, itemExame, dataInicial, dataFinal);

        Statement st = Conexao.getStatement();
        
        Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, getSelectRequisicao(itemColeta, itemConvenio, itemDestino, itemExame, dataInicial, dataFinal));
        
        ArrayList<Registro> listaRegistro = new ArrayList<Registro>();
        
        while(rs.next())
            listaRegistro.add(new Registro(rs));
        
        return listaRegistro;
    }
    
    /**
     * Lists the requisition's exams that are not flagged excluded, with material abbreviation,
     * exam description and the DialSist export user and date, optionally limited to the given exam
     * codes.
     */
    public ArrayList<Registro> pegaExamesRequisicao(String requisicao, String[] itemExame) throws Exception
    {
        Statement st = Conexao.getStatement();
        ArrayList<Registro> retorno = new ArrayList<Registro>();
        
        StringBuilder buf = new StringBuilder("select a.exa_codigo, a.mco_codigo, b.mco_abreviatura, ");
        buf.append(" a.met_codigo, c.exa_descricao, a.met_codigo, a.exr_datadigita, a.exr_situacao, a.exr_datamaterial " );
        buf.append(" ,a.usr_coddialsist, a.exr_datadialsist ");
        buf.append("from examerequisicao a ");
        buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
        buf.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
        buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        // A non-numeric requisition throws SQLException here, before any query runs.
        buf.append(" and a.req_codigo = ").append(numero(requisicao));
        buf.append(" and a.exr_excluido = false ");

        if (itemExame != null && itemExame.length > 0)
            addExpressao(buf, getExpressao("a.exa_codigo", itemExame, true));
        
        ResultSet rs = Conexao.executeQuery(st, buf);

        while(rs.next())
    		retorno.add(new Registro(rs));
        
        return retorno;
    }
    
    /**Pega o resultado do xml*/
	public String getXmlResultado(String requisicao, String exame, int materialColetado)
	{
		try
		{
    		// The result text comes from the database function pegaResultadoExame, keyed by
    		// branch, requisition, exam and material.
    		StringBuilder buf = new StringBuilder("select pegaResultadoExame(fil_codigo, req_codigo, exa_codigo, mco_codigo) as exr_resultado ");
    		buf.append("from examerequisicao ");
    		buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
    		buf.append(" and req_codigo = ").append(numero(requisicao));
    		buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
    		buf.append(" and mco_codigo = ").append(materialColetado);
    		buf.append(" and exr_excluido = false ");
    		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf);
	        // No matching row, or an excluded exam, returns "".
	        if (!rs.next())
	        	return "";
	        else
	        	return rs.getString("exr_resultado");
		}
		catch(SQLException e)
		{
            // The error is shown and "" is returned, so the caller sees the same value as for a
            // missing result.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ExportarResultadoTexto: 581");
            return "";
		}
	}
    
    /**
     * Marks one exam-material row of the requisition as exported. re must hold exa_codigo and
     * mco_codigo, as the rows from pegaExamesRequisicao do.
     */
    public void atualizaExportacaoDialSist(Registro re, String requisicao) throws SQLException
    {
        StringBuilder buf = new StringBuilder();
        
        buf.append("update examerequisicao set ");
        buf.append(" usr_coddialsist = '").append(Variaveis.login).append("', ");
        // Uses the server's clock, not the local one, for the export time.
        buf.append(" exr_datadialsist = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", Funcoes.getDataHoraServidor())).append("' ");
        
        buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" and req_codigo = ").append(numero(requisicao));
        buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(re.getString("exa_codigo")));
        // mco_codigo is read as text and must parse as a number, or SQLException is thrown before
        // the update.
        buf.append(" and mco_codigo = ").append(numero(re.getString("mco_codigo")));
        
        Conexao.executeUpdate(Variaveis.filialPadrao, Conexao.getStatement(), buf.toString());
        Conexao.arquivaSQL();
    }
}
