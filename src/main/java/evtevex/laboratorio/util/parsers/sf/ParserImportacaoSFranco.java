/*
 * Replaces the saved Sérgio Franco exams of the default branch with the exams read from a TXT
 * file. getExames parses the file into exams and fields, the saved exams and the exam/material
 * links that carry XML are loaded, and then, on one statement, the links are reset, the old exams
 * are deleted, the new ones are inserted, and each link whose exam code still exists gets the new
 * XML. Conexao.arquivaSQL runs after all writes and Conexao.anulaSQL on failure. The progress bar
 * is split into three stages by the weights below, which add up to 100.
 */
package evtevex.laboratorio.util.parsers.sf;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.IntegracaoLabExternoUtil;
import evtevex.laboratorio.util.parsers.ParserUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JProgressBar;

public class ParserImportacaoSFranco
{
	//Variáveis usadas para controle da progressBar
	private static int pesoParserTxt = 30;
	/**
	 * Share of the bar for inserting the new exams, after the 30 of parsing.
	 */
	private static int pesoInsertNovos = 50;
	/**
	 * Share of the bar for rewriting the links, ending at 100.
	 */
	private static int pesoInsertLigacoes = 20;

	/**
	 * Importa os exames do arquivo TXT, substituindo os exames gravados do laboratório externo
	 * 
	 * @param caminhoArquivo
	 * @param codigoLabExterno
	 * @return exames que existiam antes e não constam no arquivo importado
	 * */
	public static Set<ExameSFranco> importarExamesSFranco(String caminhoArquivo, int codigoLabExterno)
	{
		return importarExamesSFranco(caminhoArquivo, codigoLabExterno, null);
	}

	/**
	 * Importa os exames do arquivo TXT, substituindo os exames gravados do laboratório externo
	 * 
	 * @param caminhoArquivo
	 * @param codigoLabExterno
	 * @param progress
	 * @return exames que existiam antes e não constam no arquivo importado
	 * */
	public static Set<ExameSFranco> importarExamesSFranco(String caminhoArquivo, int codigoLabExterno,
			JProgressBar progress)
	{
		if (progress != null)
		{
			progress.setMaximum(100);
			progress.setValue(0);
		}
		// The result is the set of saved exams with no exam of the same code, ignoring case, in
		// the file; an empty set comes back when the file is missing, holds no exam with fields,
		// or a write fails.
		Statement st = Conexao.getStatement();
		Set<ExameSFranco> exNovos = getExames(caminhoArquivo, codigoLabExterno, progress);
		Set<ExameSFranco> exAntigos = ExameSFranco.getExames(Integer.valueOf(Variaveis.filialPadrao), codigoLabExterno);
		Set<ExameMatColeta> exMatColRelacionados = getExMatColetaRelacionados(codigoLabExterno);
		float fatorProg = 0;
		int qtExamesPercorridos = 0;
		if (exNovos != null && exNovos.size() > 0)
		{
			try
			{
				// The link reset runs with null exam, material and XML before deletion, and the
				// deletion runs before any insert, all on the same statement.
				IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno,
						null, null, null);
				IntegracaoLabExternoUtil.deletaExame(st, Variaveis.filialPadrao, codigoLabExterno, 3);
				// Exams per percent of this stage; with 100 exams the factor is 2, so the 50th
				// insert puts the bar at 30 + 25 = 55.
				fatorProg = exNovos.size() / pesoInsertNovos;
				qtExamesPercorridos = 1;
				for (ExameSFranco exNovo : exNovos)
				{
					IntegracaoLabExternoUtil.insertExame(st, Variaveis.filialPadrao, codigoLabExterno, 3,
							exNovo.getCodigo(), StringUtil.textoDB(exNovo.getDescricao()),
							StringUtil.textoDB(exNovo.getXML()));
					if (progress != null)
					{
						progress.setValue(pesoParserTxt + Math.round(qtExamesPercorridos / fatorProg));
					}
					qtExamesPercorridos++;
				}
				fatorProg = exMatColRelacionados.size() / pesoInsertLigacoes;
				qtExamesPercorridos = 0;
				// Only links whose stored exam code matches a new exam, ignoring case, are saved
				// again with the new XML, and only those advance the progress count.
				for (ExameMatColeta emc : exMatColRelacionados)
				{
					ExameSFranco novoExame = getExameByCodigo(exNovos, emc.getExameSFranco().getCodigo());
					if (novoExame != null)
					{
						IntegracaoLabExternoUtil.salvaExameMatColetaLabExterno(st, Variaveis.filialPadrao, codigoLabExterno,
								emc.getCodigoExame(), emc.getCodigoMaterial(), novoExame.getXML());
						if (progress != null)
						{
							progress.setValue(pesoParserTxt + pesoInsertNovos + Math.round(qtExamesPercorridos / fatorProg));
						}
						qtExamesPercorridos++;
					}
				}
				Conexao.arquivaSQL();
				// removeAll compares through ExameSFranco.equals, so codes that differ only in
				// case count as the same exam.
				exAntigos.removeAll(exNovos);
				return exAntigos;
			}
			catch (Exception e)
			{
				try
				{
					Conexao.anulaSQL();
				}
				catch (SQLException e1)
				{
					e.printStackTrace();
				}
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImportaExames: 51");
			}
		}
		Conexao.fecharStatement(st);
		return new HashSet<ExameSFranco>();
	}

	private static ExameSFranco getExameByCodigo(Set<ExameSFranco> exames, String codigo)
	{
		for (ExameSFranco ex : exames)
		{
			if (ex.getCodigo().equalsIgnoreCase(codigo))
			{
				return ex;
			}
		}
		return null;
	}

	/**
	 * Lista os exames contidos no TXT
	 * 
	 * @return null - Arquivo não localizado
	 */
	private static Set<ExameSFranco> getExames(String caminhoArquivo, int codigoLabExterno, JProgressBar progress)
	{
		Set<ExameSFranco> exames = new HashSet<ExameSFranco>();
		File f = new File(caminhoArquivo);
		float fatorProg = ParserUtil.getNumeroLinhas(f) / pesoParserTxt;
		if (!f.exists())
		{
			return null;
		}
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(f));
			String line = null;
			int linhaAtual = 1;
			ExameSFranco exame = null;
			CampoSFranco campo = null;
			while ((line = in.readLine()) != null)
			{
				// Ignora linhas vazias
				if (line.trim().length() == 0)
				{
					continue;
				}
				// The pending field is closed before the exam-closing step below, so an exam
				// always receives its last field.
				if (line.indexOf("02C") != 0)
				{
					// Se houver campo e o próximo não for complemento, deve adicionar a lista de campos
					if (exame != null && campo != null)
					{
						exame.getCampos().add(campo);
						campo = null;
					}
				}
				if (line.indexOf("02S") != 0 && line.indexOf("02C") != 0)
				{
					// Próximo exame
					if (exame != null)
					{
						if (exame.getCampos().size() > 0)
						{
							exames.add(exame);
						}
						exame = null;
					}
				}
				// Columns 6 to 15 hold the code, the last 8 characters hold the yyyyMMdd layout
				// date, and the description lies between them; for a line of length 60 that is
				// columns 16 to 51.
				if (line.indexOf("01SED") == 0 && exame == null)
				{
					// Dados para um novo exame
					int tamanhoDescricao = line.length() - 24;
					exame = new ExameSFranco(line.substring(6, 16).trim(), line.substring(16, 16 + tamanhoDescricao)
							.trim());
					exame.setDataLayout(Funcoes.stringToDate("yyyyMMdd",
							line.substring(line.length() - 8, line.length()).trim()));
				}
				else if (line.indexOf("02S") == 0 && exame != null)
				{
					// Dados para um novo campo
					campo = new CampoSFranco(line.substring(3, line.length() - 1).trim(), "");
				}
				else if (line.indexOf("02C") == 0 && campo != null)
				{
					// Dados para complemento de um campo
					campo.addComentario(line.substring(3, line.length() - 1).replace("®", "").trim());
				}
				// Blank lines skip this step, so only non-blank lines advance the bar.
				if (progress != null)
				{
					progress.setValue(Math.round(linhaAtual / fatorProg));
				}
				linhaAtual++;
			}
			// The end of the file closes the last field and exam in the same way as a new exam
			// line does.
			if (exame != null)
			{
				if (campo != null)
				{
					exame.getCampos().add(campo);
				}
				if (exame.getCampos().size() > 0)
				{
					exames.add(exame);
				}
			}
			in.close();
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImportaExames: 182");
		}
		return exames;
	}

	/**
	 * Retorna um Set contendo exames já relacionados
	 * 
	 * @param codigoLabExterno
	 * @return
	 */
	private static Set<ExameMatColeta> getExMatColetaRelacionados(int codigoLabExterno)
	{
		Set<ExameMatColeta> examesRelacionados = new HashSet<ExameMatColeta>();
		StringBuilder sql = new StringBuilder("select exa_codigo, mco_codigo, ele_xmllabexterno from examematcoletalabexterno");
		sql.append(" where fil_codigo = ? and lae_codigo = ? and ele_xmllabexterno <> '' and ele_xmllabexterno is not null");
		PreparedStatement prst = Conexao.getPreparedStatement(sql.toString());
		try
		{
			prst.setInt(1, Integer.valueOf(Variaveis.filialPadrao));
			prst.setInt(2, codigoLabExterno);
			ResultSet rs = prst.executeQuery();
			while (rs.next())
			{
				ExameMatColeta emc = new ExameMatColeta(Integer.valueOf(Variaveis.filialPadrao), rs.getString("exa_codigo"),
						rs.getInt("mco_codigo"));
				emc.setExameSFranco(new ExameSFranco(rs.getString("ele_xmllabexterno")));
				examesRelacionados.add(emc);
			}
		}
		catch (SQLException e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + sql, e.getStackTrace());
			try
			{
				prst.close();
			}
			catch (Exception exp)
			{
				ErrorLogger.mostraMensagem(null, exp.getMessage(), exp.getStackTrace());
			}
		}
		return examesRelacionados;
	}
}
