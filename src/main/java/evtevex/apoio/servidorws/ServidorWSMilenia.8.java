package evtevex.apoio.servidorws;

import evtevex.comum.ParametrosLocais;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Builds the XML replies for doctors, delivery times, sectors, containers and users. Each list
 * sits inside parametros > parametro > valor, and every abrir needs a matching fechar in the same
 * order.
 */
public class ServidorWSMilenia implements IServidorWS
{

	/**
	 * Must be assigned before any of these methods runs; every method uses it without a null
	 * check.
	 */
	Conexao conexao = null;

	private String getMedicos(String chave, boolean primeiraConexao, String[] parametros)
{

	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);
	boolean primeiraConexaoMedico = false;

// LER PARÂMETROS PASSADOS PARA O WEBSERVICE

	for (String param: parametros)
		{
		// Only the "primeiraConexaoMedico" entry in parametros picks the full-list branch; the
		// primeiraConexao argument only changes the log text. If the entry is absent the value
		// stays false, and if it repeats the last one wins.
		if (StringUtil.getValor(param, "nome").equalsIgnoreCase("primeiraConexaoMedico"))
			primeiraConexaoMedico = StringUtil.getValor(param, "valor").equalsIgnoreCase("true");
		}

// INÍCIO DA LÓGICA DA ROTINA

	escreverLog("Obtendo médicos para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

	String xml = "";
	XMLStringBuilder bui = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	// Only getOperacao uses the second statement. The full-list branch never uses it, but both are
	// closed in finally on every path, including the early error returns.
	Statement st2 = conexao.getStatement();

	if (primeiraConexaoMedico)
		{
		try
			{
			// TODOS OS MEDICOS DA FILIAL
			StringBuilder cmd = new StringBuilder();
			// Full list for the branch, sent when the caller asks for the first doctor load.
			cmd.append("select med_nome, med_conselho, med_crm, med_uf from medico where fil_codigo = ").append(codigoFilial(filial));

			ResultSet rs = conexao.executeQuery(st, cmd.toString());

			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "medicos");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			// No rows still produce an empty valor element, not an error.
			while (rs.next())
				{
				bui.abrir("medico");
					bui.escrever("nome", rs.getString("med_nome"));
					bui.escrever("conselho", rs.getString("med_conselho"));
					bui.escrever("crm", rs.getString("med_crm"));
					bui.escrever("uf", rs.getString("med_uf"));
				bui.fechar("medico");
				}
			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}
	else
		{
		try
			{
			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "medicos");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			StringBuilder buf = new StringBuilder();
			buf.append(getOperacao(st, st2, filial, convenio, "medico"));
			// Splits the getOperacao payload on "medico" elements. Each one holds "campo" children
			// with nome and valor, and any column not found stays an empty string.
			String[] lista = StringUtil.getValores(buf.toString(), "medico");

			for (String med : lista)
				{
				String nome = "";
				String conselho = "";
				String crm = "";
				String uf = "";

				// Column names are matched ignoring case; unknown names are ignored.
				String[] campos = StringUtil.getValores(med, "campo");

				for (String campo : campos)
					{
					if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("med_nome"))
						nome = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("med_conselho"))
						conselho = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("med_crm"))
						crm = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("med_uf"))
						uf = StringUtil.getValor(campo, "valor");
					}

				bui.abrir("medico");
					bui.escrever("nome", nome);
					bui.escrever("conselho", conselho);
					bui.escrever("crm", crm);
					bui.escrever("uf", uf);
				bui.fechar("medico");
				}

			// GARANTIR QUE VAI TER O MEDICO PADRAO CONFIGURADO NOS PARAMETROS LOCAIS
			StringBuilder cmd = new StringBuilder();
			cmd.append("select med_nome, med_conselho, med_crm, med_uf from medico where fil_codigo = ").append(codigoFilial(filial));
			// Appended after the getOperacao list with no check against it, so a default doctor
			// already in that list is sent twice. The three configured values are placed inside
			// quotes in the SQL text.
			cmd.append(" and med_crm = '").append(ParametrosLocais.getParametro("medicoCrmPadraoRMI"));
			cmd.append("' and med_uf = '").append(ParametrosLocais.getParametro("medicoUFPadraoRMI"));
			cmd.append("' and med_conselho = '").append(ParametrosLocais.getParametro("medicoConselhoPadraoRMI")).append("'");

			ResultSet rs = conexao.executeQuery(st, cmd.toString());

			// Only the first matching row is used; with no match the list holds just the
			// getOperacao doctors.
			if (rs.next())
				{
				bui.abrir("medico");
					bui.escrever("nome", rs.getString("med_nome"));
					bui.escrever("conselho", rs.getString("med_conselho"));
					bui.escrever("crm", rs.getString("med_crm"));
					bui.escrever("uf", rs.getString("med_uf"));
				bui.fechar("medico");
				}

			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			// Reached only when the whole list was built without an exception; a failed call
			// returns an <erro> reply before this line.
			conexao.arquivaSQL();
			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}

	// Runs only when neither branch returned an error, so the builder holds a fully closed
	// parametros element.
	xml = bui.getXML();
	// Doctor, sector and container replies always carry version "1.0"; getPrazoEntrega passes on
	// the caller's version.
	return montaXmlRetorno("1.0", "getMedicos", xml);

}

	private String getPrazoEntrega(String chave, String versao, boolean primeiraConexao)
{
	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	// INÍCIO DA LÓGICA DA ROTINA

	escreverLog("Obtendo prazos entrega para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : "") + " - V: " + versao);

	String xml = "";
	XMLStringBuilder bui = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	if (primeiraConexao)
		{
		try
			{
			// NA VERSAO 1.1 TAMBEM SAO ENVIADOS PRAZO, DIAS E HORARIOS
			StringBuilder cmd = new StringBuilder();
			cmd.append("select prz_codigo, prz_descricao ");

			// Compared against "1.1" ignoring case; any other version gets only code and
			// description. The extra columns here must match the getters read under the same test
			// below.
			if (versao.equalsIgnoreCase("1.1"))
				cmd.append(", prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, prz_horasaidasabado ");

			cmd.append(" from prazoentrega where fil_codigo = ").append(codigoFilial(filial));

			ResultSet rs = conexao.executeQuery(st, cmd.toString());

			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "prazos");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			while (rs.next())
				{
				bui.abrir("prazo");
					bui.escrever("codigo", rs.getString("prz_codigo"));
					bui.escrever("descricao", rs.getString("prz_descricao"));
				// Must use the same version test as the query, or these getters ask for columns
				// that were not selected.
				if (versao.equalsIgnoreCase("1.1"))
					{
					bui.escrever("prazoPrazo", rs.getString("prz_prazo"));
					bui.escrever("dias", rs.getString("prz_dias"));
					bui.escrever("horaEntrada", Funcoes.formataData("HH:mm", rs.getDate("prz_horaentrada")));
					bui.escrever("horaSaida", Funcoes.formataData("HH:mm", rs.getDate("prz_horasaida")));
					bui.escrever("horaSaidaSabado", Funcoes.formataData("HH:mm", rs.getDate("prz_horasaidasabado")));
					}
				bui.fechar("prazo");
				}
			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}
	else
		{
		try
			{
			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "prazos");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			StringBuilder buf = new StringBuilder();
			// The operation name and the element name are both "prazoentrega" here, unlike doctors
			// and sectors where they differ.
			buf.append(getOperacao(st, st2, filial, convenio, "prazoentrega"));
			String[] lista = StringUtil.getValores(buf.toString(), "prazoentrega");

			for (String prazo : lista)
				{
				String codigo = "";
				String descricao = "";
				String prazoPrazo = "";
				String dias = "";
				String horaEntrada = "";
				String horaSaida = "";
				String horaSaidaSabado = "";

				String[] campos = StringUtil.getValores(prazo, "campo");

				for (String campo : campos)
					{
					if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_codigo"))
						codigo = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_descricao"))
						descricao = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_prazo"))
						prazoPrazo = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_dias"))
						dias = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_horaentrada"))
						horaEntrada = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_horasaida"))
						horaSaida = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("prz_horasaidasabado"))
						horaSaidaSabado = StringUtil.getValor(campo, "valor");
					}

				bui.abrir("prazo");
					bui.escrever("codigo", codigo);
					bui.escrever("descricao", descricao);

				// Version 1.1 extras are written only for that version, even though all seven
				// fields are collected for every version.
				if (versao.equalsIgnoreCase("1.1"))
					{
					bui.escrever("prazoPrazo", prazoPrazo);
					bui.escrever("dias", dias);
					// getOperacao values arrive as text, so an empty value or the literal "null"
					// becomes an empty element. Anything else is parsed as HH:mm and formatted
					// back, e.g. "08:30" stays "08:30".
					bui.escrever("horaEntrada", !Funcoes.textoVazio(horaEntrada) && !horaEntrada.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaEntrada)) : "");
					bui.escrever("horaSaida", !Funcoes.textoVazio(horaSaida) && !horaSaida.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaida)) : "");
					bui.escrever("horaSaidaSabado", !Funcoes.textoVazio(horaSaidaSabado) && !horaSaidaSabado.equalsIgnoreCase("null") ? Funcoes.formataData("HH:mm", Funcoes.stringToDate("HH:mm", horaSaidaSabado)) : "");
					}
				bui.fechar("prazo");
				}

			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			conexao.arquivaSQL();
			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}
	escreverLog("13");


	xml = bui.getXML();
	return montaXmlRetorno(versao, "getPrazoEntrega", xml);

}

	private String getSetores(String chave, boolean primeiraConexao)
{

	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	escreverLog("Obtendo setores para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

	String xml = "";
	XMLStringBuilder bui = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	if (primeiraConexao)
		{
		try
			{
			// TODOS OS SETORES DA FILIAL
			StringBuilder cmd = new StringBuilder();
			cmd.append("select set_codigo, set_descricao, set_responsavel, set_cor, set_sigla from setores where fil_codigo = ").append(codigoFilial(filial));

			ResultSet rs = conexao.executeQuery(st, cmd.toString());

			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "setores");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			while (rs.next())
				{
				bui.abrir("setor");
					bui.escrever("codigo", rs.getString("set_codigo"));
					bui.escrever("descricao", rs.getString("set_descricao"));
					bui.escrever("responsavel", rs.getString("set_responsavel"));
					bui.escrever("cor", rs.getString("set_cor"));
					bui.escrever("sigla", rs.getString("set_sigla"));
				bui.fechar("setor");
				}
			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}
	else
		{
		try
			{
			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "setores");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			StringBuilder buf = new StringBuilder();
			buf.append(getOperacao(st, st2, filial, convenio, "setores"));
			// The operation name is "setores" but each element is split on "setor".
			String[] lista = StringUtil.getValores(buf.toString(), "setor");

			for (String setor : lista)
				{
				String codigo = "";
				String descricao = "";
				String responsavel = "";
				String cor = "";
				String sigla = "";

				String[] campos = StringUtil.getValores(setor, "campo");

				for (String campo : campos)
					{
					if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("set_codigo"))
						codigo = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("set_descricao"))
						descricao = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("set_responsavel"))
						responsavel = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("set_cor"))
						cor = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("set_sigla"))
						sigla = StringUtil.getValor(campo, "valor");
					}

				bui.abrir("setor");
					bui.escrever("codigo", codigo);
					bui.escrever("descricao", descricao);
					bui.escrever("responsavel", responsavel);
					bui.escrever("cor", cor);
					bui.escrever("sigla", sigla);
				bui.fechar("setor");
				}

			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			conexao.arquivaSQL();
			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}


	xml = bui.getXML();
	return montaXmlRetorno("1.0", "getSetores", xml);

}

	private String getRecipientes(String chave, boolean primeiraConexao)
{

	String convenio = pegaConvenioChave(chave);
	String filial = pegaFilialChave(chave);

	escreverLog("Obtendo setores para o convenio " + convenio + " na filial " + filial + (primeiraConexao ? " - Primeira conexao" : ""));

	String xml = "";
	XMLStringBuilder bui = new XMLStringBuilder();
	Statement st = conexao.getStatement();
	Statement st2 = conexao.getStatement();

	if (primeiraConexao)
		{
		try
			{
			// TODOS OS RECIPIENTES DA FILIAL
			StringBuilder cmd = new StringBuilder();
			cmd.append("select rec_codigo, rec_descricao, rec_tipo, rec_capacidade, unm_codigo from recipientes where fil_codigo = ").append(codigoFilial(filial));

			ResultSet rs = conexao.executeQuery(st, cmd.toString());

			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "recipientes");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			while (rs.next())
				{
				bui.abrir("recipiente");
					bui.escrever("codigo", rs.getString("rec_codigo"));
					bui.escrever("descricao", rs.getString("rec_descricao"));
					bui.escrever("tipo", rs.getString("rec_tipo"));
					bui.escrever("capacidade", rs.getString("rec_capacidade"));
					bui.escrever("unidadeMedida", rs.getString("unm_codigo"));
				bui.fechar("recipiente");
				}
			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}
	else
		{
		try
			{
			// INICIALIZA PARAMETRO E PARAMETROS
			bui.abrir("parametros");
			bui.abrir("parametro");
				bui.escrever("nome", "recipientes");
				bui.escrever("tipo", "lista");
				bui.abrir("valor");

			StringBuilder buf = new StringBuilder();
			buf.append(getOperacao(st, st2, filial, convenio, "setores"));
			String[] lista = StringUtil.getValores(buf.toString(), "setor");

			for (String recipiente : lista)
				{
				String codigo = "";
				String descricao = "";
				String tipo = "";
				String capacidade = "";
				String unidadeMedida = "";

				String[] campos = StringUtil.getValores(recipiente, "campo");

				for (String campo : campos)
					{
					if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("rec_codigo"))
						codigo = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("rec_descricao"))
						descricao = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("rec_tipo"))
						tipo = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("rec_capacidade"))
						capacidade = StringUtil.getValor(campo, "valor");
					else if (StringUtil.getValor(campo, "nome").equalsIgnoreCase("unm_codigo"))
						unidadeMedida = StringUtil.getValor(campo, "valor");
					}

				bui.abrir("recipiente");
					bui.escrever("codigo", codigo);
					bui.escrever("descricao", descricao);
					bui.escrever("tipo", tipo);
					bui.escrever("capacidade", capacidade);
					bui.escrever("unidadeMedida", unidadeMedida);
				bui.fechar("recipiente");
				}

			// FECHA VALOR E PARAMETROS
			bui.fechar("valor");
			bui.fechar("parametro");
			bui.fechar("parametros");

			conexao.arquivaSQL();
			}
		catch (SQLException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		catch (XMLStringBuilderException e)
			{
			return "<erro>" + e.getMessage() + "</erro>";
			}
		finally
			{
			conexao.fecharStatement(st);
			conexao.fecharStatement(st2);
			}
		}


	xml = bui.getXML();
	return montaXmlRetorno("1.0", "getRecipientes", xml);

}

	private String getUsuarios(String versao)
{

	Statement st = conexao.getStatement();

	try
		{
		XMLStringBuilder bui = new XMLStringBuilder();

		// CRIA PARAMETRO E PARAMETROS
		bui.abrir("parametros");
		bui.abrir("parametro");
			bui.escrever("nome", "usuarios");
			bui.escrever("tipo", "lista");

			// CRIA VALOR
			bui.abrir("valor");
			// Only users with a non-empty signature are listed.
			ResultSet rs = conexao.executeQuery(st, "select usr_codigo, usr_nome, usr_assinatura from usuario where usr_assinatura <> ''");
			while (rs.next())
				{
				// CRIA USUARIO, CÓDIGO, NOME E ASSINATURA
				bui.abrir("usuario");
				bui.escrever("codigo", rs.getString("usr_codigo"));
				bui.escrever("nome", rs.getString("usr_nome"));
				// The signature goes through StringUtil.compactar before it is written.
				bui.escrever("assinatura", StringUtil.compactar(rs.getString("usr_assinatura")));
				bui.fechar("usuario");
				}

		// FECHA VALOR PARAMETRO PARAMETROS
		bui.fechar("valor");
		bui.fechar("parametro");
		bui.fechar("parametros");

		return montaXmlRetorno(versao, "getUsuarios", bui.getXML());
		}
	catch (Exception e)
		{
		return "<erro>Erro ao recuperar os usuários.</erro><mensagem>" + e.getMessage() + "</mensagem>";
		}
	finally
		{
		// A single statement is used, closed on both the normal and the error path.
		conexao.fecharStatement(st);
		}

}

	/**
	 * Checks that the branch code is an integer before it is spliced into SQL text, and returns it
	 * trimmed: " 12 " gives "12". Null, "12a", an empty string or a value outside the long range
	 * all throw SQLException, so each caller's SQLException catch turns it into an <erro> reply.
	 */
	private static String codigoFilial(String filial) throws SQLException
{
	if (filial == null)
		throw new SQLException("Filial inválida: " + filial);

	try
		{
		// Parsed only to validate the digits; the parsed number is discarded and the trimmed text
		// is returned.
		Long.parseLong(filial.trim());
		return filial.trim();
		}
	catch (NumberFormatException e)
		{
		throw new SQLException("Filial inválida: " + filial);
		}
}

}
