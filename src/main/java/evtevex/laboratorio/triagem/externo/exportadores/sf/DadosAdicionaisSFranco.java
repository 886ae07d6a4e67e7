/*
 * Asks the user for the urine volume of each exam in a requisition that the external lab
 * configures with an XML whose material is UR, and stores the typed value back into that exam's
 * record. For each entry of "listaexames" it reads the stored XML for the default branch, the
 * given lab, the exam and its material. Exams with no matching row, or with another material, are
 * skipped. It returns false when the user cancels or a query fails, and true otherwise.
 */
package evtevex.laboratorio.triagem.externo.exportadores.sf;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.DadosAdicionais;
import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.laboratorio.util.parsers.sf.ExameSFranco;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DadosAdicionaisSFranco implements DadosAdicionais
{
	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro regReq)
	{
		// A missing or empty exam list means there is nothing to ask for, so it counts as success.
		List<Registro> exames = (ArrayList) regReq.getValor("listaexames");
		if (exames == null || exames.size() == 0)
			return true;
		String ultimoVolume = "";
		Statement st = Conexao.getStatement();
		for (Registro regEx : exames)
		{
			try
			{
				String exame = regEx.getString("exa_codigo");
				StringBuilder sql = new StringBuilder();
				sql.append("select ele_xmllabexterno from examematcoletalabexterno");
				sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
				sql.append(" and lae_codigo = ").append(codLabExterno);
				// Single quotes in the exam code are doubled so they stay inside the SQL literal;
				// a null code is appended as the text "null".
				sql.append(" and exa_codigo = '").append(exame == null ? null : exame.replace("'", "''")).append("'");
				sql.append(" and mco_codigo = ").append(regEx.getString("mco_codigo"));
				sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
				ResultSet rs = Conexao.executeQuery(st, sql.toString());
				if (rs.next())
				{
					String xml = rs.getString("ele_xmllabexterno");
					// An empty XML ends the whole loop with true, so any exams after it are not
					// checked.
					if (Funcoes.textoVazio(xml))
						return true;
					ExameSFranco exSFranco = new ExameSFranco(xml);
					//só pede o volume de diurese para exames de material UR
					if (!exSFranco.getMaterialCodigo().equalsIgnoreCase("UR"))
						continue;
					JanelaDados janela = new JanelaDados(regReq.getString("req_codigo"),
					                                     regEx.getString("exa_codigo"),
					                                     regReq.getString("pac_nome"));
					int volume = regEx.getInt("exr_volumediurese");
					//guarda o último volume para usar caso o próximo esteja vazio.
					janela.setVolumeDiurese(volume > 0 ? String.valueOf(volume) : ultimoVolume);
					janela.setVisible(true);
					if (janela.getOK())
					{
						// Only a confirmed dialog updates the record and the remembered volume.
						regEx.setValor("exr_volumediurese",Integer.valueOf(janela.getVolumeDiurese()));
						ultimoVolume = janela.getVolumeDiurese();
					}
					else
					{
						String msg = "O exame "+exame+" possui dados adicionais que não foram preenchidos!";
						Funcoes.mensagem(Laboratorio.getInstancia(),msg, Funcoes.MENSAGEM_INFORMACAO);
						return false;
					}

				}
				else
					continue;
			}
			catch (SQLException e)
			{
				// A query error stops the loop and reports failure without a message.
				return false;
			}

		}

		return true;
	}

	@Override
	public boolean carregaAdicionais(String codLabExterno, Registro requisicao, boolean isConfirmarDados)
	{
		return false;
	}

	@Override
	public List<InfoComplementar> carregaAdicionais(String filial, String exame, String material,
												  String codLabExterno, Statement st) throws NumberFormatException, SQLException
	{
		return Collections.emptyList();
	}


}
