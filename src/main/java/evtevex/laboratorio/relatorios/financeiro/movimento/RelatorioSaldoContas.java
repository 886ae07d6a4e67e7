/*
 * A report screen that lists each selected checking account's balance for every day between a
 * start date and an end date, then hands the rows to the report generator. The constructor
 * registers an account filter and two date filters. The print handler validates them and builds a
 * day-by-account table of (date, account, balance). It fills that table from the saldocontas
 * records, from the account's initial balance and from its first, last and prior balances, then
 * fills the remaining gaps. Finally it joins the table with the account and branch columns into a
 * grid model and renders the report XML stored under this screen's access code.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RelatorioSaldoContas extends FrmRelPadrao {

	/**
	 * Sets up the header, the filters and the configurable fields; the print handler reads the
	 * filter keys registered here.
	 */
	public RelatorioSaldoContas() {

		montaBarraDescricao("Relatório de saldo de conta",
				"Listagem diária de saldo de conta",
				"relatorios/rel_saldo_conta.jpg");

		adicionaRelatorioListener(this);

		// The account picker lists checking accounts of the default branch only, so every selected
		// code belongs to the same branch the queries filter on.
		adicionaItemFiltro(FILTRO_CONTA, "Conta", "contacorrente", "fil_codigo = "
				+ Variaveis.filialPadrao, 1, new String[] { "cco_reduzido",
				"cco_conta", "bac_codigo", "age_codigo", "cco_inativa" },
				new String[] { "Código", "Conta", "Banco", "Agência", "Inativa" },
				new int[] { 60, 0, 50, 60, 55 });
		adicionaFiltroData(FILTRO_DATAINICIAL, "Data inicial:");
		adicionaFiltroData(FILTRO_DATAFINAL, "Data final:");

		// The configure permission and the access code are separate numbers; the access code also
		// selects the report layout in relatoriosistema.
		setModuloConfigurar(ACESSO_CONFIGURAR);

		setModuloAcesso(getModuloAcesso());

		setCamposConfigurador(campos);
	}

	private final long ACESSO_CONFIGURAR = 850200101;
	
	private final String FILTRO_DATAINICIAL = "filtroDataInicial";
	private final String FILTRO_DATAFINAL = "filtroDataFinal";
	private final String FILTRO_CONTA = "filtroConta";
	
	/**
	 * Column order of the grid model: the branch columns followed by these names. Each name not
	 * filled from the day table is read by name from the account query, so those names must match
	 * its aliases.
	 */
	protected static final String[] campos = ArraysUtil
			.concatenar(Constantes.CAMPOS_FILIAL,
					new String[] {
					"codigoAgencia"
					,"descricaoAgencia"
					,"codigoBanco"
					,"descricaoBanco"
					,"codigoConta"
					,"numeroConta"
					,"titularConta"
					,"tipoConta"
					,"codigoHistoricoPadrao"
					,"descricaoHistoricoPadrao"
					,"inativaConta"
					,"saldoInicialConta"
					,"dataSaldoInicialConta"
					,"dataSaldo"
					,"valorSaldo"
					,"totalSaldoFinal"
					});

	@Override
	public void imprimirPressionado() {

		BigDecimal totalSaldoFinal = BigDecimal.ZERO;
		
		// Codes of the selected accounts, read at index 0, which the filter lists first as
		// cco_reduzido.
		final String[] contas = getSelecionadosFiltro(FILTRO_CONTA, 0);

		if (contas == null || contas.length == 0) {
			Funcoes.mensagem(this,
					"Pelo menos uma conta deve ser selecionada para o relatório",
					Funcoes.MENSAGEM_AVISO);
			habilitaBotaoImprimir(true);
		} else {

			// The start date is mandatory; the end date may be left blank.
			if (!Funcoes.verificaData(getFiltroData(FILTRO_DATAINICIAL))) {
				Funcoes.mensagem(this, "Data inicial inválida", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			} else if (!Funcoes.textoVazio(getFiltroData(FILTRO_DATAFINAL))
					&& !Funcoes.verificaData(getFiltroData(FILTRO_DATAFINAL))) {
				Funcoes.mensagem(this, "Data final inválida", Funcoes.MENSAGEM_AVISO);
				habilitaBotaoImprimir(true);
				return;
			} else {

				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				Statement st = Conexao.getStatement();
				Statement st2 = Conexao.getStatement();
				ResultSet rs = null;

				Object[][] arrayDados;
				arrayDados = null;
				
				// A blank end date means today, kept as dd/MM/yyyy so it can later be compared
				// with formatted row dates.
				final String dataFinal = Funcoes.textoVazio(getFiltroData(FILTRO_DATAFINAL)) ? Funcoes.formataData("dd/MM/yyyy", new Date()) : getFiltroData(FILTRO_DATAFINAL);
				final String dataInicial = getFiltroData(FILTRO_DATAINICIAL);
				
				try {
					// The database does the day arithmetic. From 01/03 to 03/03 the subtraction
					// gives 2, so qtde becomes 3, one row per day with both ends included.
					StringBuilder aux = new StringBuilder();
					aux.append(" select cast('").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("' as date) ");
					aux.append(" - cast('").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("' as date) as qtde ");
					
					rs = Conexao.executeQuery(st, aux.toString());
					rs.next();
					int qtde = rs.getInt("qtde")+1;  // Quantidade de dias para onde a consulta ira trazer dados.
					// An end date one or more days before the start gives qtde of 0 or less. That
					// case throws into the catch below, which shows the message and aborts.
					if (qtde < 1) {
						throw new IllegalArgumentException("Data final anterior à data inicial");
					}
					// Each row holds date, account and balance, with balance starting null.
					// Account k owns the rows from qtde*k to qtde*k+qtde-1; with qtde 3 and two
					// accounts, rows 0–2 are the first account and rows 3–5 the second.
					arrayDados = new Object[qtde*contas.length][3]; 
	               
					for (int k = 0; k < contas.length; k++) {
						for (int i = 0; i < qtde; i++) {
							arrayDados[(qtde*k) + i][0] = Funcoes.somaDias(Funcoes.getData("dd/MM/yyyy", dataInicial), i);  // data
							arrayDados[(qtde*k) + i][1] = contas[k];  // conta
							arrayDados[(qtde*k) + i][2] = null;  // valor
						}
					}
				} catch (Exception e) {
					// On a failure while sizing the table, statements are closed, the cursor is
					// restored and print is re-enabled before returning.
					ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), RelatorioSaldoContas.class.getSimpleName());
					Conexao.fecharStatement(st, st2);
					setCursor(Cursor.getDefaultCursor());
					habilitaBotaoImprimir(true);
					return;
				}
				
				ModeloGridTable modelo = null;
				
				try {
					
					// Each account is processed in turn, but every pass scans the whole shared
					// table and touches only rows whose account equals the current one.
					for (int k = 0; k < contas.length; k++) {
						
						final String conta = contas[k];
						
						StringBuilder bufSaldos = new StringBuilder();
						StringBuilder buf = new StringBuilder();
						StringBuilder bufConta = new StringBuilder();
						bufConta.setLength(0);
						
						bufConta.append(" select a.cco_reduzido as codigoConta ");
						bufConta.append("       ,a.cco_conta as numeroConta ");
						bufConta.append("       ,a.cco_titular as titularConta ");
						bufConta.append("       ,a.cco_sldinicial as saldoInicialConta ");
						bufConta.append("       ,a.cco_dtsldinicial as dataSaldoInicialConta ");
						bufConta.append("       ,a.cco_tipo as tipoConta ");
						bufConta.append("       ,a.cco_inativa as inativaConta ");
						bufConta.append("       ,b.bac_codigo as codigoBanco ");
						bufConta.append("       ,b.bac_descricao as descricaoBanco ");
						bufConta.append("       ,c.age_codigo as codigoAgencia ");
						bufConta.append("       ,c.age_descricao as descricaoAgencia ");
						bufConta.append("       ,d.hpa_codigo as codigoHistoricoPadrao ");
						bufConta.append("       ,d.hpa_descricao as descricaoHistoricoPadrao ");
						bufConta.append(" , ");
						bufConta.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
						bufConta.append("  from contacorrente a ");
						bufConta.append("  left join banco b on a.fil_codigo = b.fil_codigo and a.bac_codigo = b.bac_codigo ");
						bufConta.append("  left join agencia c on a.fil_codigo = c.fil_codigo and a.age_codigo = c.age_codigo and a.bac_codigo = c.bac_codigo ");
						bufConta.append("  left join historicopadrao d on a.fil_codigo = d.fil_codigo and a.hpa_codigo = d.hpa_codigo ");
						bufConta.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
						bufConta.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
						bufConta.append(" and a.cco_reduzido = ").append(conta);
						
						// Reads the account's initial balance and its date; this result set is
						// read again further down to fill the descriptive columns.
						ResultSet rsConta = Conexao.executeQuery(Conexao.getStatement(), bufConta.toString());
						rsConta.next();
						
						BigDecimal valorSaldoInicial = rsConta.getBigDecimal("saldoInicialConta");
						Date dataSaldoInicial = rsConta.getDate("dataSaldoInicialConta");
						
						Date dataPrimeiroSaldo = null;
						
						// Finds the date of the account's earliest balance record. With no records
						// the date stays null, which later makes the whole period take the initial
						// balance.
						bufSaldos.setLength(0);
						bufSaldos.append(" select sld_saldo as saldo ");
						bufSaldos.append("       ,MIN(sld_data) as data ");
						bufSaldos.append("   from saldocontas ");
						bufSaldos.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
						bufSaldos.append("    and sld_data = (select MIN(sld_data) ");
						bufSaldos.append("                      from saldocontas ");
						bufSaldos.append("                     where fil_codigo = ").append(Variaveis.filialPadrao);
						bufSaldos.append("                       and cco_reduzido = ").append(conta).append(") ");
						bufSaldos.append("    and cco_reduzido = ").append(conta);
						bufSaldos.append("  group by sld_saldo ");
						
						ResultSet rsSaldos = Conexao.executeQuery(Conexao.getStatement(), bufSaldos.toString());
						if (rsSaldos.next()) {
							dataPrimeiroSaldo = rsSaldos.getDate("data");
						}

						// The latest balance record gives the value used for days after it;
						// without records it stays zero with a null date.
						BigDecimal valorUltimoSaldo = BigDecimal.ZERO;
						Date dataUltimoSaldo = null;
						
						bufSaldos.setLength(0);
						bufSaldos.append(" select sld_saldo as saldo ");
						bufSaldos.append("       ,MAX(sld_data) as data ");
						bufSaldos.append("   from saldocontas ");
						bufSaldos.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
						bufSaldos.append("    and sld_data = (select MAX(sld_data) ");
						bufSaldos.append("                      from saldocontas ");
						bufSaldos.append("                     where fil_codigo = ").append(Variaveis.filialPadrao);
						bufSaldos.append("                       and cco_reduzido = ").append(conta).append(") ");
						bufSaldos.append("    and cco_reduzido = ").append(conta);
						bufSaldos.append("  group by sld_saldo ");
						
						rsSaldos = Conexao.executeQuery(Conexao.getStatement(), bufSaldos.toString());
						if (rsSaldos.next()) {
							valorUltimoSaldo = rsSaldos.getBigDecimal("saldo");
							dataUltimoSaldo = rsSaldos.getDate("data");
						}

						// The last balance recorded before the start date supplies the value for
						// leading days that have no record, defaulting to zero when there is none.
						BigDecimal valorAnteriorSaldo = BigDecimal.ZERO;
						
						bufSaldos.setLength(0);
						bufSaldos.append(" select sld_saldo as saldo ");
						bufSaldos.append("       ,MAX(sld_data) as data ");
						bufSaldos.append("   from saldocontas ");
						bufSaldos.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
						bufSaldos.append("    and sld_data = (select MAX(sld_data) ");
						bufSaldos.append("                      from saldocontas ");
						bufSaldos.append("                     where fil_codigo = ").append(Variaveis.filialPadrao);
						bufSaldos.append("                       and cco_reduzido = ").append(conta);
						if (Funcoes.verificaData(dataInicial)) {
						bufSaldos.append("                           and sld_data < '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("') ");
						}
						bufSaldos.append("    and cco_reduzido = ").append(conta);
						if (Funcoes.verificaData(dataInicial)) {
						buf.append("        and sld_data < '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("'");
						}
						bufSaldos.append("  group by sld_saldo ");
						
						rsSaldos = Conexao.executeQuery(Conexao.getStatement(), bufSaldos.toString());
						if (rsSaldos.next()) {
							valorAnteriorSaldo = rsSaldos.getBigDecimal("saldo");
						} else {
							valorAnteriorSaldo = BigDecimal.ZERO;
						}

						// Loads the recorded balances inside the selected period, in date order.
						buf.setLength(0);
						buf.append(" select saldo.sld_data as dataSaldo ");
						buf.append("       ,saldo.sld_saldo as valorSaldo ");
						buf.append("  from saldocontas saldo ");
						buf.append(" where saldo.fil_codigo = ").append(Variaveis.filialPadrao);
						buf.append("   and saldo.cco_reduzido = ").append(conta);
						if (Funcoes.verificaData(dataInicial)) {
						buf.append(" and saldo.sld_data >= '").append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("'");
						}
						if (Funcoes.verificaData(dataFinal)) {
						buf.append(" and saldo.sld_data <= '").append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("'");
						}
						buf.append(" order by saldo.sld_data");

						rs = Conexao.executeQuery(st, buf.toString());

						// Each record is matched by a linear scan to the row with the same date
						// and account. Days without a record keep a null balance.
						while (rs.next()) {
							Date dataAux = rs.getDate("dataSaldo");
							if (arrayDados != null) {
								for (int i=0; i<arrayDados.length; i++) {
									if (dataAux.equals(arrayDados[i][0]) && conta.equals(arrayDados[i][1])) {
										arrayDados[i][2] = rs.getBigDecimal("valorSaldo");
										break;
									}
								}
							}
						}
						
						/**
						 *  Ajusta os valores conforme o saldo inicial, o primeiro e o ultimo saldo da conta
						 */
						if (arrayDados != null) {
							// Example: initial balance dated 05/03, records from 08/03 to 10/03,
							// period 01/03–12/03. The days 01–04 get zero, 05–07 get the initial
							// balance, 08–10 keep their records and 11–12 get the 10/03 value.
							for (int i=0; i<arrayDados.length; i++) {
								if (((Date)arrayDados[i][0]).compareTo(dataSaldoInicial) < 0 && conta.equals(arrayDados[i][1])) {
									arrayDados[i][2] = BigDecimal.ZERO;
								} else if (((Date)arrayDados[i][0]).compareTo(dataSaldoInicial) >= 0 && dataPrimeiroSaldo != null && ((Date)arrayDados[i][0]).compareTo(dataPrimeiroSaldo) < 0 && conta.equals(arrayDados[i][1])) {
									arrayDados[i][2] = valorSaldoInicial;
								} else if (dataUltimoSaldo != null && ((Date)arrayDados[i][0]).compareTo(dataUltimoSaldo) > 0 && conta.equals(arrayDados[i][1])) {
									arrayDados[i][2] = valorUltimoSaldo;
								} else if (dataPrimeiroSaldo == null && conta.equals(arrayDados[i][1])) {
									arrayDados[i][2] = valorSaldoInicial;
								}
							}
						}
						
						/**
						 *  Preenche primeiros registros que vem em branco
						 */
						if (arrayDados != null) {
							// Only the account's leading nulls take the prior balance; the loop
							// stops at the first row that already has a value. For a period
							// 15/03–20/03 with records on 10/03 and 18/03, the days 15–17 get the
							// 10/03 value.
							for (int i=0; i<arrayDados.length; i++) {
								if (conta.equals(arrayDados[i][1])) {
									if (arrayDados[i][2] == null) {
										arrayDados[i][2] = valorAnteriorSaldo;
									} else {
										break;
									}
								}
							}
						}
						
		               // Any remaining gaps take the nearest value of the same account, so with
		               // 18/03 recorded and 19–20 empty, both days get the 18/03 value.
		               if (arrayDados != null) {
		                  preencheArray(arrayDados, conta);
		               }
		               
		               // The end-date total is summed once, on the last account's pass, across
		               // every account's end-date row.
		               if (k == contas.length -1) {
		            	   for (int aux = 0; aux< arrayDados.length; aux++) {
		   		            if (Funcoes.formataData("dd/MM/yyyy", (Date) arrayDados[aux][0]).equals(dataFinal)) {
		            		   if (arrayDados[aux][2] != null) {
		            			   totalSaldoFinal = totalSaldoFinal.add((BigDecimal) arrayDados[aux][2]);
		            		   }
		            	   }
		   		            }
		               }
					
		               // Rewinds so next() lands again on the account row read earlier, whose
		               // columns are copied into each grid line.
		               rsConta.beforeFirst();
						if (rsConta.next()) {
	
							if (modelo == null) {
								modelo = new ModeloGridTable(campos);
							}
							if (arrayDados != null) {
								for (int i = 0; i < arrayDados.length; i++) {
									Object[] o = new Object[campos.length];
									if (arrayDados[i][1].equals(conta)) {
										for (int j = 0; j < campos.length; j++) {
											if (campos[j].equals("dataSaldo")) {
												o[modelo.findColumn(campos[j])] = arrayDados[i][0];
											} else if (campos[j].equals("valorSaldo")) {
												o[modelo.findColumn(campos[j])] = arrayDados[i][2];
											} else if (campos[j].equals("totalSaldoFinal")) {
												// Takes the total as it stands when this account's
												// lines are added.
												o[modelo.findColumn(campos[j])] = totalSaldoFinal;
											} else {
												o[modelo.findColumn(campos[j])] = (rsConta.getObject(campos[j]));
											}
										}
										modelo.addLine(o);
								   	}
								}
							}
	               	}
	            }

	        } catch (Exception ex) {
	            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), RelatorioSaldoContas.class.getSimpleName());
	        }

	        // Looks up the report layout by access code; rendering happens only when a layout
	        // exists and at least one line was built.
	        try {
					StringBuilder buf = new StringBuilder();
					buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
					buf.append(getModuloAcesso());
					rs = Conexao.executeQuery(st, buf.toString());
					if (rs.next() && modelo != null) {
						Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
						gerador.setPai(panelCentro);
						gerador.setPreVisualizar(true);
						gerador.setZoomPreVisualizar(0.5f);
						// Closing the preview clears the panel and re-enables print.
						gerador.setAcaoFechar(new Runnable() {
	
							@Override
							public void run() {
								panelCentro.removeAll();
								panelCentro.repaint();
								habilitaBotaoImprimir(true);
							}							
						});
						Map<String, Object> parametros = new HashMap<String, Object>();
						parametros.put(FILTRO_DATAINICIAL, dataInicial);
						parametros.put(FILTRO_DATAFINAL, dataFinal);
						buf.delete(0, buf.length());
						// Joins the account codes for the report header, e.g. {"3","7"} becomes
						// "3, 7".
						if (contas != null) {
							for (int i = 0; i < contas.length; i++) {
								buf.append(contas[i]);
								if (i < contas.length - 1) {
									buf.append(", ");
								}
							}
						}
						parametros.put(FILTRO_CONTA, buf.toString());
						gerador.executar(rs.getString("rel_xml"), modelo, parametros);
						panelCentro.revalidate();
					} else {
						Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
						habilitaBotaoImprimir(true);
					}
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), RelatorioSaldoContas.class.getSimpleName());
					habilitaBotaoImprimir(true);
				} finally {
					// Closes both statements whether rendering succeeded or failed.
					Conexao.fecharStatement(st, st2);
				}
				setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	/**
	 * Each row with an account offers its balance to the null rows of the given account directly
	 * before and after it, stopping each way at the first row that has a value. Because rows are
	 * visited in ascending order, a gap ends up holding the value that precedes it.
	 */
	private Object[][] preencheArray(Object[][] array, String conta) {
		for (int i=0; i< array.length; i++) {
			if (array[i][1] != null) {
				if (i-1 >= 0) {
					preencheAnteriores(array, i-1, conta, (BigDecimal)array[i][2]);
				}
				if (i+1 < array.length) {
					preencheProximos(array, i+1, conta, (BigDecimal)array[i][2]);
				}
			}
		}
		return array;
	}

	/**
	 * Walks backwards from pos, filling nulls of the given account and skipping other accounts'
	 * rows, until a non-null value is met.
	 */
	private void preencheAnteriores(Object[][] array, int pos, String conta, BigDecimal valor) {
		for (int i=pos; i>=0; i--) {
			if (array[i][1].equals(conta)) {
				if (array[i][2] == null) {
					array[i][2] = valor;
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Forward counterpart of the backward fill, walking from pos to the end.
	 */
	private void preencheProximos(Object[][] array, int pos, String conta, BigDecimal valor) {
		for (int i=pos; i<array.length; i++) {
			if (array[i][1].equals(conta)) {
				if (array[i][2] == null) {
					array[i][2] = valor;
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Parses the code with its leading zero, giving 850200100, one less than the configure
	 * permission.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0850200100");
	}
}
