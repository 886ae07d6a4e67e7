/*
 * Fills the ready-results tab of an analyzer interface from the database, and lets the user send
 * chosen results back to repetition. loadExames builds one SQL query from configuration flags and
 * equipment filters, turns each result row into a table row indexed by column name, and sets the
 * flag column from the row's own result XML or from its split child tubes. repetirExame starts
 * from the selected row and lets the user pick exams in a selection dialog when the requisition
 * has several exams or a split exam. It then sets the picked exams to the repeating status and
 * reloads their rows. Both methods share the inherited exames list and tabelaExames, and exames is
 * replaced only when a load succeeds.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxn550;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.abas.SelecionaExame;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos
{
	/**
	 * Per-port interface settings; their XML variables are filled in the constructor, and
	 * loadExames reads from them which form of WHERE clause to build.
	 */
	private transient InterfaceConfiguracao configuracaoXN550 = new InterfaceConfiguracao();

	public AbaProntos(JFrame parent, AbstractInterfaceamento equip)
	{
		super(parent, equip);
		// Copies the selected port's configuration variables into the settings, so
		// isBuscaCompostaAbaProntos answers from that port.
		configuracaoXN550.setXmlVariaveis(getConfiguracaoPortaSelecionada().getVariaveisConfiguracao());
	}

	@Override
	protected void loadExames()
	{
		// The hourglass is reset at the end of the method, and a caught exception also reaches
		// that point because the catch does not rethrow.
		setAmpulheta(true);
		try
		{
			ArrayList dados_temp = new ArrayList();

			StringBuilder query = new StringBuilder();
			query.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
			query.append("a.ier_situacao, a.ier_xmlvalores,a.usr_codigo, b.req_anomes, b.req_idade, ");
			query.append("c.pac_nome, c.pac_codigo, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
			query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
			query.append("a.int_codigo, f.met_codigo,");
			// Adds the supported-code column, preferring the per-tube code from
			// examerequisicaorecipiente and falling back to the exam-level code; both are cast to
			// varchar so the column has one type. This column needs the left join guarded by the
			// same flag further down.
			if (exr_codigoapoiado)
			{
				query.append("  ( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(e.exr_codigoapoiado as varchar) end) as exr_codigoapoiado,  ");
			}
			query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
			query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
			// The multiguia column is selected only under the same flag that orders by multiguia,
			// so the ORDER BY never names a column that is missing.
			if (ParametrosGerais.isAgruparGuiasInterface())
			{
				query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
			}
			// Collects the child tube codes of a split exam into an array; an exam that is not
			// split gets an empty array, which the row loop uses to tell the two cases apart.
			query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
			query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
			query.append(" , a.ier_resultadoalterado ");
			query.append("from interfaceexamerequisicao a ");
			query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
			query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
			query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
			if (exr_codigoapoiado)
			{
				query.append(" left join examerequisicaorecipiente erc on erc.fil_codigo = a.fil_codigo and erc.req_codigo = a.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
			}
			query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
			query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");

			// Both branches open a parenthesis for the status test that is closed after the
			// if/else. One uses an IN list with the performance filter, the other an OR chain with
			// the plain filter. Status 6 is added in both when the equipment searches exams with
			// exceptions.
			if (configuracaoXN550.isBuscaCompostaAbaProntos())
			{
				query.append("where ").append(BDUtil.montaSQLEquipamentoFilialPerfomace());
				query.append(" and a.ier_situacao IN (").append(SIT_PRONTO).append(", ");
				query.append(SIT_REPETINDO).append(", ");
				query.append(SIT_COM_REPETICAO).append(", ");
				query.append(SIT_A_REPETIR).append(", ");
				query.append(SIT_PRONTO_VALIDADO);
				if (equipamento.isPesquisaExamesComExcecao())
				{
					query.append(", 6");
				}
			}
			else
			{
				query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
				query.append("  and (a.ier_situacao = ").append(SIT_PRONTO);
				query.append(" or a.ier_situacao = ").append(SIT_REPETINDO);
				query.append(" or a.ier_situacao = ").append(SIT_COM_REPETICAO);
				query.append(" or a.ier_situacao = ").append(SIT_A_REPETIR);
				query.append(" or a.ier_situacao = ").append(SIT_PRONTO_VALIDADO);
				if (equipamento.isPesquisaExamesComExcecao())
				{
					query.append(" or a.ier_situacao = 6");
				}
			}
			query.append(") ");
			// Leaves out exams whose requisition-exam situation is one of the listed letters, as
			// well as deleted exams and deleted requisitions.
			query.append("and e.exr_situacao not in ( ");
			query.append("'").append("T").append("', ");
			query.append("'").append("A").append("', ");
			query.append("'").append("F").append("', ");
			query.append("'").append("R").append("', ");
			query.append("'").append("N").append("', ");
			query.append("'").append("C").append("', ");
			query.append("'").append("L").append("', ");
			query.append("'").append("E").append("', ");
			query.append("'").append("I").append("' ");
			query.append(") ");
			query.append("and not e.exr_excluido ");
			query.append("and not b.req_excluida ");
			// Each filter comes from the first entry of Variaveis.equipamentos, and a null or
			// empty array adds no condition. The values are joined between quotes, so {"1","2"}
			// gives b.col_codigo in ('1', '2').
			if (Variaveis.equipamentos.get(0).getFiltroColetas() != null && Variaveis.equipamentos.get(0).getFiltroColetas().length > 0)
			{
				query.append(" and b.col_codigo in ('");
				StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroColetas(), "', '", query);
				query.append("')");
			}
			if (Variaveis.equipamentos.get(0).getFiltroDestinos() != null && Variaveis.equipamentos.get(0).getFiltroDestinos().length > 0)
			{
				query.append(" and b.des_codigo in ('");
				StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroDestinos(), "', '", query);
				query.append("')");
			}
			if (Variaveis.equipamentos.get(0).getFiltroSituacoesReq() != null && Variaveis.equipamentos.get(0).getFiltroSituacoesReq().length > 0)
			{
				query.append(" and b.sit_codigo in ('");
				StringUtil.implode(Variaveis.equipamentos.get(0).getFiltroSituacoesReq(), "', '", query);
				query.append("')");
			}
			// Database ordering is optional; the table is sorted again by its current column after
			// loading anyway.
			if (!equipamento.configuracao.getNaoUtilizarOrdenacaoPorBanco())
			{
				if (ParametrosGerais.isAgruparGuiasInterface())
					query.append(" order by a.fil_codigo, multiguia, a.rec_codigo, a.exa_codigo");
				else
					query.append(" order by a.fil_codigo, a.req_codigo, a.rec_codigo, a.exa_codigo");
			}

			Statement st = Conexao.getStatement();

			ResultSet rs = null;
			try
			{
				rs = st.executeQuery(query.toString());

				// Reuses the builder for the child-tube query. It is prepared once and executed
				// only for split rows that have no flags of their own.
				query.delete(0, query.length());
				query.append("select b.ier_xmlvalores from interfaceexamerequisicaodesm a");
				query.append(" join interfaceexamerequisicao b on a.fil_codigo = b.fil_codigo and a.int_codigo = b.int_codigo");
				query.append("   and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.req_codigo = b.req_codigo");
				query.append("   and a.rec_kodigo = b.rec_codigo");
				query.append(" where a.fil_codigo = ? and a.int_codigo = ? and a.exa_codigo = ? and a.mco_codigo = ?");
				query.append("   and a.req_codigo = ? and a.rec_codigo = ?");
				PreparedStatement psFilhos = Conexao.getPreparedStatement(query.toString());
				ResultSet rsFilhos = null;
				while ((rs != null) && (rs.next()))
				{
					Object[] linha = new Object[getColCount()];

					// The display code is the zero-padded filial followed by the zero-padded
					// requisition. With 2 filial digits and 6 requisition digits, filial 1 and
					// requisition 345 give "01000345". repetirExame later cuts this string at the
					// filial digit count.
					String req_codigo = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
					req_codigo = req_codigo + Funcoes.preencheZero(rs.getInt("req_codigo"), ParametrosGerais.getDigitosTuboRequisicao());

					// Age text is the number plus the lower-cased unit, so 35 and "A" give "35 a";
					// a null unit leaves a trailing space.
					String idade = rs.getInt("req_idade") + " " + (rs.getString("req_anomes") == null ? "" : rs.getString("req_anomes").toLowerCase());

					// Não coloca na tabela os exames que estão na oficina de envio na classe PanelExportacao.
					if (panelExportacao.isVerificaExameExportando(req_codigo, rs.getString("int_codigo"), rs.getString("exa_codigo"), rs.getString("mco_codigo"), rs.getString("rec_codigo")))
						continue;

					// A name that comes out empty after cleaning is replaced with the code and a
					// notice, so the row is still listed.
					String nome = limparNomePaciente(rs.getString("pac_nome"));
					if (Funcoes.textoVazio(nome.trim()))
						nome = req_codigo + " Nome nao compativel com interfaceamento";

					linha[getColIndice("Código")] = req_codigo;
					linha[getColIndice("Paciente")] = nome;
					linha[getColIndice("S")] = rs.getString("pac_sexo");
					linha[getColIndice("Ide")] = idade;
					linha[getColIndice("Exame")] = rs.getString("exa_codigo");
					linha[getColIndice("Usuário")] = rs.getString("usr_codigo");
					linha[getColIndice("Sit")] = rs.getString("ier_situacao");
					linha[getColIndice("Mat.")] = rs.getString("mco_abreviatura");
					linha[getColIndice("Cód. Mat.")] = rs.getString("mco_codigo");
					linha[getColIndice("Tubo")] = rs.getString("rec_codigo");
					linha[getColIndice("Cod. Apoiado")] = "";
					if (exr_codigoapoiado)
					{
						linha[getColIndice("Cod. Apoiado")] = rs.getString("exr_codigoapoiado");
					}
					linha[getColIndice("Valor Alterado")] = rs.getInt("ier_resultadoalterado");
					String xml = rs.getString("ier_xmlvalores");
					linha[getColIndice("Valores")] = xml;
					linha[getColIndice("Previsão")] = rs.getTimestamp("exr_dataentregaprev");
					// The rack position from ier_rackpos fills both the counter and the rack
					// columns.
					linha[getColIndice("Contador")] = rs.getString("ier_rackpos");
					linha[getColIndice("Rack")] = rs.getString("ier_rackpos");
					linha[getColIndice("Urgente")] = rs.getBoolean("req_urgente");
					linha[getColIndice("Interface")] = rs.getString("int_codigo");
					linha[getColIndice("Alternativo")] = rs.getString("emi_alternativo");
					linha[getColIndice("Cod. Método")] = rs.getString("met_codigo");
					// With grouping on, the multiguia code uses the same padded format. The row's
					// own code is kept in "Código Temp.", and "Código" is blanked when the row
					// belongs to the mother requisition itself (its code equals the multiguia
					// code).
					if (ParametrosGerais.isAgruparGuiasInterface())
					{
						String multiguia = Funcoes.preencheZero(rs.getInt("fil_codigo"), ParametrosGerais.getDigitosTuboFilial());
						multiguia = multiguia + Funcoes.preencheZero(rs.getInt("multiguia"), ParametrosGerais.getDigitosTuboRequisicao());
						linha[getColIndice("Multiguia")] = multiguia;
						linha[getColIndice("Código Temp.")] = req_codigo;
						if (req_codigo.equalsIgnoreCase(multiguia))
						{
							linha[getColIndice("Código")] = "";
						}
					}

					// A JDBC array result set has the element index in column 1 and the value in
					// column 2. Any element at all marks the exam as split and fills "Tubos
					// Filhos"; otherwise that column stays null.
					ResultSet rsTubosFilhos = rs.getArray("tubosFilhos").getResultSet();
					boolean exameDesmembrado = false;
					ArrayList<String> tubosFilhos = new ArrayList<String>();
					if (rsTubosFilhos.next())
					{
						do
						{
							tubosFilhos.add(String.valueOf(rsTubosFilhos.getInt(2)));
						}
						while (rsTubosFilhos.next());
						exameDesmembrado = true;
					}
					if (exameDesmembrado)
					{
						linha[getColIndice("Tubos Filhos")] = tubosFilhos;
					}

					// Without result XML, the flag column and the XML-mapped columns are left
					// null.
					if (xml != null)
					{
						Map<String, Object> dados = StringUtil.getMapDeXML(xml);
						if (mostraColunaFlags)
						{
							// The flag is set when the row's own XML lists any flag. Only when it
							// lists none and the exam is split are the child rows queried,
							// stopping at the first child that has flags.
							List<String> flags = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dados.get("flag")));

							if ((flags != null) && (!flags.isEmpty()))
							{
								linha[getColIndice("F")] = true;
							}
							else
							{
								if (exameDesmembrado)
								{
									// The binding order matches the six placeholders of the child
									// query: filial, interface, exam, material, requisition, tube.
									psFilhos.setInt(1, rs.getInt("fil_codigo"));
									psFilhos.setInt(2, rs.getInt("int_codigo"));
									psFilhos.setString(3, rs.getString("exa_codigo"));
									psFilhos.setInt(4, rs.getInt("mco_codigo"));
									psFilhos.setLong(5, rs.getLong("req_codigo"));
									psFilhos.setLong(6, rs.getLong("rec_codigo"));
									try
									{
										rsFilhos = psFilhos.executeQuery();
										while (rsFilhos.next())
										{
											Map<String, Object> dadosFilho = StringUtil.getMapDeXML(rsFilhos.getString("ier_xmlvalores"));
											List<String> flagsFilho = StringUtil.getListDeXML(StringUtil.converteHtmlParaAcentos((String) dadosFilho.get("flag")));
											if ((flagsFilho != null) && (!flagsFilho.isEmpty()))
											{
												linha[getColIndice("F")] = true;
												break;
											}
										}
									}
									finally
									{
										if (rsFilhos != null)
											rsFilhos.close();
									}
								}
							}
						}
						// Each configured column is filled from the XML field named by the column,
						// passed through notNull.
						for (PanelAbaAbstrata.Coluna c : colunas)
						{
							int index = getColIndice(c.getNomeColuna());
							String campo = c.getNomeCampo();
							String valor = notNull((String) dados.get(campo));
							linha[index] = valor;
						}
					}
					linha[getColIndice("Cod. Paciente")] = rs.getString("pac_codigo");

					dados_temp.add(linha);
				}
				// The list and the table are replaced only after every row is read. An exception
				// before this point keeps the old rows on screen.
				exames = dados_temp;
				tabelaExames.setData(exames);
				tabelaExames.sortRowsByColumn(tabelaExames.getColunaOrdenada(), false, false);
				Conexao.fecharStatement(psFilhos);
			}
			finally
			{
				if (rs != null)
					rs.close();
			}
			st.close();
		}
		catch (Exception ex)
		{
			// Any failure while querying or building rows is shown to the user instead of being
			// thrown.
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
		}

		setAmpulheta(false);
	}

	@Override
	public void repetirExame()
	{
		// Verificar se requisicao tem exame desmembrado, pois assim, soh o exame marcado para repeticao serah enviado
		int row = tabelaExames.getSelectedRow();
		// Nothing happens without a selected row.
		if (row < 0)
			return;
		ArrayList requisicaoExames = getRequisicaoExames(row, exames);
		// A shallow copy: the dialog can change the list without touching the one
		// getRequisicaoExames returned, but the row arrays are still shared.
		requisicaoExames = (ArrayList) requisicaoExames.clone();

		// true se tiver mais de 1 exame na requisicao OU
		// true se algum exame foi desmembrado
		if (requisicaoExames.size() > 1)
		{
			// The selection returned by the dialog replaces the list used below.
			SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
			tela.setVisible(true);
			requisicaoExames = tela.getRequisicaoExames();
		}
		else
		{
			// With a single exam, the dialog is shown only if the database reports the exam as
			// split. The filial is the leading digits of the code, or of the multiguia code when
			// grouping. An SQL error is shown and the single exam is kept.
			Object[] exame = (Object[]) requisicaoExames.get(0);
			String aux = (String) exame[getColIndice("Código")];
			if (ParametrosGerais.isAgruparGuiasInterface())
				aux = (String) exame[getColIndice("Multiguia")];
			String filCodigo = aux.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String intCodigo = (String) exame[getColIndice("Interface")];
			String exaCodigo = (String) exame[getColIndice("Exame")];
			String mcoCodigo = (String) exame[getColIndice("Cód. Mat.")];

			try
			{
				if (BDUtil.isExameDesmembrado(filCodigo, intCodigo, exaCodigo, mcoCodigo))
				{
					SelecionaExame tela = new SelecionaExame(equipamento, requisicaoExames, colunas, colunasVisiveis, colunasOcultas);
					tela.setVisible(true);
					requisicaoExames = tela.getRequisicaoExames();
				}
			}
			catch (SQLException e)
			{
				ErrorLogger.mostraMensagem(null, e.toString() + "\n" + e.getMessage(), e.getStackTrace());
			}
		}

		// exames collects the exam codes to repeat, separated by spaces and starting with one;
		// linhas collects the matching table row indexes.
		String exames = " ";
		ArrayList<Integer> linhas = new ArrayList<Integer>();
		// para cada exame no ArrayList requisicaoExames, procura esta requisicao
		// na tabela e coloca na fila o exame que deve ser repetido
		for (int i = 0; i < requisicaoExames.size(); i++)
		{
			Object[] linhaRepeticao = (Object[]) requisicaoExames.get(i);
			String reqRepetir = (String) linhaRepeticao[getColIndice("Código")];
			if (ParametrosGerais.isAgruparGuiasInterface())
				reqRepetir = (String) linhaRepeticao[getColIndice("Multiguia")];
			String exaRepetir = (String) linhaRepeticao[getColIndice("Exame")];
			String matRepetir = (String) linhaRepeticao[getColIndice("Cód. Mat.")];

			for (int j = 0; j < tabelaExames.getRowCount(); j++)
			{
				Object[] linhaProntos = tabelaExames.getRow(j);
				String reqPronto = (String) linhaProntos[getColIndice("Código")];
				if (ParametrosGerais.isAgruparGuiasInterface())
					reqPronto = (String) linhaProntos[getColIndice("Multiguia")];

				if (reqRepetir.equalsIgnoreCase(reqPronto))
				{
					String exaPronto = (String) linhaProntos[getColIndice("Exame")];
					String matPronto = (String) linhaProntos[getColIndice("Cód. Mat.")];

					if (exaRepetir.equalsIgnoreCase(exaPronto) && matRepetir.equalsIgnoreCase(matPronto))
					{
						ArrayList desmembrado = null;
						try
						{
							// The last slot of the chosen row is expected to hold the split-tube
							// list; any other value, or a failed cast, counts as not split.
							desmembrado = (ArrayList) linhaRepeticao[(linhaRepeticao.length - 1)];
						}
						catch (Exception e)
						{
							desmembrado = null;
						}
						if (desmembrado != null)
						{
							// For a split exam, only the child entries whose last element is the
							// repeat situation add their second element to the list. The table row
							// is recorded even when none of them does.
							for (int k = 0; k < desmembrado.size(); k++)
							{
								Object[] exame = (Object[]) desmembrado.get(k);
								String situacao = (String) exame[exame.length - 1];
								if (situacao.equalsIgnoreCase(SelecionaExame.SIT_REPETIR))
								{
									exames = exames + exame[1] + " ";
								}
							}
							linhas.add(Integer.valueOf(j));
						}
						else
						{
							// A row that is not split is taken when marked for repetition, or when
							// it is the only exam and still has the ready situation.
							String sit = (String) linhaRepeticao[getColIndice("Sit")];
							if ((sit.equalsIgnoreCase(SelecionaExame.SIT_REPETIR)) || ((requisicaoExames.size() == 1) && sit.equalsIgnoreCase(SelecionaExame.SIT_PRONTO)))
							{
								exames = exames + exaPronto + " ";
								linhas.add(Integer.valueOf(j));
							}
						}
					}
				}
			}
		}

		// Prepara os parâmetros para chamar repetição //
		if (!exames.trim().isEmpty())
		{
			try
			{
				// Tube, material and requisition come from the first matched row and are used for
				// every exam code. The interface comes from the originally selected row.
				String reqCodigo = (String) tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Código"));
				String recCodigo = (String) tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Tubo"));
				String mcoCodigo = (String) tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Cód. Mat."));

				if (ParametrosGerais.isAgruparGuiasInterface())
				{
					// Under grouping, "Código" may have been blanked for mother rows, so the row's
					// real code is read from "Código Temp.".
					reqCodigo = (String) tabelaExames.getValueAt(linhas.get(0).intValue(), getColIndice("Código Temp."));
				}
				// The code is cut at the filial digit count, so "01000345" with 2 filial digits
				// gives filial "01" and requisition "000345".
				String filCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String intCodigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
				reqCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboFilial());
				try
				{
					Statement st = Conexao.getStatement();
					// Every code in the space-separated string is set to the repeating status
					// through one statement, and arquivaSQL is called after the loop. A failure
					// here is shown, and the rows are still reloaded.
					String[] exms = exames.split(" ", 0);
					for (String s : exms)
					{
						BDUtil.setExmSituacao(st, filCodigo, intCodigo, reqCodigo, s, mcoCodigo, recCodigo, Integer.valueOf(SIT_REPETINDO).intValue());
					}
					Conexao.arquivaSQL();
				}
				catch (Exception ex)
				{
					ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
				}
				equipamento.novaMensagem("", 0, "".startsWith("Erro") ? 5000 : 10000);
				// Reloads each updated row so the table shows its new status, then redraws the
				// tab.
				for (Integer i : linhas)
				{
					reloadLinha(i);
				}
				this.revalidate();
				this.repaint();
			}
			catch (Exception ex)
			{
				ErrorLogger.mostraMensagem(this.parent, ex.getMessage(), ex.getStackTrace());
			}
		}
	}
}
