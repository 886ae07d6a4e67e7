/*
 * Turns queued PDF export requests into web export records. Callers anywhere add BeanCriaPdfWeb
 * items through the static addLog. A running ThreadCriaPdfWeb sweeps that queue every 500 ms and
 * hands each item to addCriaPdfThread, which writes the records and then either archives or voids
 * the shared Conexao work. An item is dropped only after it succeeds, and any failure sets parar
 * so the loop ends after the current pass. gerarPdfPendentes is separate: it starts a one-shot
 * thread that rebuilds exports from this station's leftover exportapdf rows.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoWeb;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.model.bean.configuracao.UsuarioBean;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ThreadCriaPdfWeb extends Thread
{
	private static final int QTDE_LOGS_LIMPAR_MEMORIA = 50;

	/**
	 * Static, so every instance and every addLog caller share one queue. addLog relies on the
	 * queue's own thread safety and does not take the lock that run holds.
	 */
	private static ConcurrentLinkedQueue<BeanCriaPdfWeb> logs = new ConcurrentLinkedQueue<BeanCriaPdfWeb>();
	/**
	 * Set by parar() or by any failure. The loop tests it only at the top of each pass.
	 */
	private boolean parar = false;
	private int qtdeExportada = 0;

	/**
	 * Worked out once, when the class loads, from whether the marker file exists in the user's
	 * home directory.
	 */
	public static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

	@Override
	public void run()
	{
		super.setName("Thread Cria PDF Web");

		while (!this.parar)
		{
			synchronized (logs)
			{
				Iterator<BeanCriaPdfWeb> i = logs.iterator();
				// The iterator of a ConcurrentLinkedQueue is weakly consistent, so items added by
				// addLog during a pass may or may not be reached before the next pass.
				while (i.hasNext())
				{
					BeanCriaPdfWeb beanCriaPdfWeb = i.next();

					try
					{
						addCriaPdfThread(beanCriaPdfWeb.getFilialOrigemThread()
										,beanCriaPdfWeb.getTipoOperacaoThread()
										,beanCriaPdfWeb.getFiliaisThread()
										,beanCriaPdfWeb.getCodigoFilialTread()
										,beanCriaPdfWeb.getCodigoLogThread()
										,beanCriaPdfWeb.getOperacaoThread()
										,beanCriaPdfWeb.isGerarResultadoPDF());
						// A failure in addCriaPdfThread is passed on, so the item stays queued.
						// parar is only checked between passes, so the rest of the queue is still
						// processed in this pass.
						i.remove();
						Thread.sleep(50);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// The failed item was not removed, so it is tried again only if the loop
						// runs once more.
						this.parar = true;
					}

					// Counts failed items as well as successful ones. After 50 handled items a
					// garbage collection is requested and the count starts over.
					qtdeExportada++;
					if (qtdeExportada >= QTDE_LOGS_LIMPAR_MEMORIA)
					{
						System.gc();
						this.qtdeExportada = 0;
					}
				}
			}

			try
			{
				// An interrupt here is only printed, and the loop goes on until parar is set.
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void addLog(BeanCriaPdfWeb log)
	{
		logs.add(log);
	}

	public boolean exportando()
	{
		return logs.isEmpty();
	}

	public int getQuantidadeExportacao()
	{
		return logs.size();
	}
	
	public void parar()
	{
		this.parar = true;
	}
	
	
	/**
	 * Handles one queued item, but only if the branch generates PDF results. It records each
	 * generated ComandoLog in exportaweb, removes the matching exportapdf row and refreshes the
	 * web exam page, then calls Conexao.arquivaSQL. On any failure it calls Conexao.anulaSQL,
	 * reports the error, sets parar and passes the error on.
	 */
	private void addCriaPdfThread(String filialOrigemThread, String tipoOperacaoThread, String filiaisThread, String codigoFilialTread, String codigoLogThread, String operacaoThread, boolean gerarResultadoPDF) throws SQLException
	{
		// This statement carries every query and insert below and is closed in the finally block,
		// whatever the outcome.
		Statement statementThread = Conexao.getStatement();

		try
		{
			if (ExportaWeb2.isGerarPdfResultado(statementThread, codigoFilialTread))
			{
				// Set only while the branch generates PDFs. The finally block clears it again on
				// success and on failure.
				Variaveis.exportandoParaWeb = true;

				// This local list hides the static queue field of the same name within this
				// method.
				List<ComandoLog> logs = new ArrayList<ComandoLog>();

				if (Laboratorio.isNovaWeb())
				{
					// When gerarResultadoPDF is false on the new web, the list stays empty, so no
					// records are inserted and no delete runs. The page refresh and arquivaSQL
					// below still run.
					if (gerarResultadoPDF)
					logs = ExportaWeb2.geraPdfExportaWeb2(codigoFilialTread, codigoLogThread, operacaoThread, tipoOperacaoThread);	
				}
				else
				{
					ConexaoWeb conexaoWeb = new ConexaoWeb();
					Statement statementWeb = conexaoWeb.getStatement();

					logs = ExportaWeb.geraPdfExportaWeb1(statementThread, statementWeb, operacaoThread, tipoOperacaoThread, codigoFilialTread);

					conexaoWeb.shutdown();
				}

				for (ComandoLog comandoLog : logs)
				{
					// Null entries are skipped, and a 30 ms pause follows each insert.
					if (comandoLog != null)
					{
						DBUtil.insereExportaWeb(statementThread, filialOrigemThread, comandoLog.getTabela(), comandoLog.getTipoOperacao(), filiaisThread, false, true, comandoLog.camposComandoLog());
						Thread.sleep(30);
					}
				}
				if ( logs != null && logs.isEmpty() == false  )
				{
					// The exportapdf row is deleted only when the operation text holds all three
					// keys and at least one record was produced.
					if( !Funcoes.textoVazio( StringUtil.getValor(operacaoThread, "codigoRequisicao")) 
					&& !Funcoes.textoVazio( StringUtil.getValor(operacaoThread, "materialExameRequisicao"))
					&& !Funcoes.textoVazio( StringUtil.getValor(operacaoThread, "codigoExameRequisicao"))
					)
					{
						StringBuilder sqlRemoveLogExportacao = new StringBuilder();
						sqlRemoveLogExportacao.append("delete from exportapdf where est_codigo = ").append(Variaveis.codigoEstacao); 
						sqlRemoveLogExportacao.append(" and fil_codigo = ?");
						sqlRemoveLogExportacao.append(" and req_codigo = ?");
						sqlRemoveLogExportacao.append(" and exa_codigo = ?");
						sqlRemoveLogExportacao.append(" and mco_codigo = ?");
						String requisicao = StringUtil.getValor(operacaoThread, "codigoRequisicao");
						String codigoRequisicaoRemover;
						// A code no longer than the requisition digit count is used as it is. A
						// longer code has the branch prefix cut off: with 2 branch digits and 6
						// requisition digits, "01123456" gives substring(2, 8) = "123456".
						if( !Funcoes.textoVazio( requisicao ) && requisicao.length() <= ParametrosGerais.getDigitosTuboRequisicao() )
						{
							codigoRequisicaoRemover = StringUtil.getValor(operacaoThread, "codigoRequisicao");
						}
						else 
						{
							codigoRequisicaoRemover = StringUtil.getValor(operacaoThread, "codigoRequisicao").substring(ParametrosGerais.getDigitosTuboFilial() ,ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial() );	
						}
						PreparedStatement psRemoveLogExportacao = statementThread.getConnection().prepareStatement(sqlRemoveLogExportacao.toString());
						try
						{
							// A value that is not numeric makes parseLong throw. The catch below
							// then calls anulaSQL and rethrows, so the item stays queued.
							psRemoveLogExportacao.setLong(1, Long.parseLong(filialOrigemThread.trim()));
							psRemoveLogExportacao.setLong(2, Long.parseLong(codigoRequisicaoRemover.trim()));
							psRemoveLogExportacao.setString(3, StringUtil.getValor(operacaoThread, "codigoExameRequisicao"));
							psRemoveLogExportacao.setLong(4, Long.parseLong(StringUtil.getValor(operacaoThread, "materialExameRequisicao").trim()));
							psRemoveLogExportacao.execute();
						}
						finally
						{
							psRemoveLogExportacao.close();
						}
					}
					
				}
				if(!Funcoes.textoVazio(operacaoThread))
				{
					String requisicaoXml = StringUtil.getValor(operacaoThread, "codigoRequisicao");
					if( !Funcoes.textoVazio( requisicaoXml  ) )
					{
						String codigoRequisicao = "";
						// Uses the same prefix cut as the delete, followed by
						// StringUtil.removeZerosEsquerda.
						if(requisicaoXml.length() > ParametrosGerais.getDigitosTuboRequisicao())
						{
							codigoRequisicao = StringUtil.removeZerosEsquerda(requisicaoXml.substring(ParametrosGerais.getDigitosTuboFilial(),ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboFilial()));
						}
						else
						{
							codigoRequisicao = requisicaoXml;
						}
						
						String codigoExame = StringUtil.getValor(operacaoThread, "codigoExameRequisicao");
						String codigoMaterial = StringUtil.getValor(operacaoThread, "materialExameRequisicao");
						String codigoBase = StringUtil.getValor(operacaoThread, "codigoBase");
						
						if( !Funcoes.textoVazio(filialOrigemThread)
						&&  !Funcoes.textoVazio(codigoRequisicao) 	
						&&  !Funcoes.textoVazio(codigoExame)
						&&  !Funcoes.textoVazio(codigoMaterial)
						&&  !Funcoes.textoVazio(codigoBase)
						)
						{
							// Runs only when the branch and all four values from the operation
							// text are non-empty. Otherwise the page refresh is skipped without an
							// error.
							ExportaWeb2.atualizaPaginaOrdemExameWeb(null, filialOrigemThread, codigoRequisicao, codigoExame, codigoMaterial, codigoBase);
						}
					}
				}
				
				// Reached only after the inserts, the delete and the page refresh have all
				// finished without an exception.
				Conexao.arquivaSQL();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			parar = true;

			try
			{
				Conexao.anulaSQL();
			}
			catch (SQLException e1)
			{
				parar = true;
			}

			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível processar thread exporta web", e.getStackTrace());
			// Non-SQL exceptions are wrapped so that the declared SQLException reaches run, which
			// then leaves the item queued.
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
		}
		finally
		{
			Variaveis.exportandoParaWeb = false;

			if (statementThread != null)
			{
				try
				{
					statementThread.close();
				} 
				catch (Exception e)
				{
					// A failure while closing also stops the loop, even when the item itself
					// succeeded.
					parar = true;
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
				}
			}
		}
	}

	public void gerarPdfPendentes()
	{
		// Runs once and ends after a final 500 ms pause. It does not use the queue or the parar
		// flag.
		new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							ResultSet resultSet = Conexao.executeQuery(Conexao.getStatement(), "select * from exportapdf where est_codigo = " + Variaveis.codigoEstacao);

							
							// The do-while comes after a first next(), so arquivaSQL is called
							// only when at least one exportapdf row exists.
							if (resultSet.next())
							{
								do
								{
									PreparedStatement psDados = Conexao.getStatement().getConnection().prepareStatement("select exr_situacao,usr_codassina from examerequisicao where fil_codigo = ? and req_codigo = ? and exa_codigo = ?  and mco_codigo = ?");
									psDados.setObject(1, resultSet.getObject("fil_codigo"));
									psDados.setObject(2, resultSet.getObject("req_codigo"));
									psDados.setString(3, resultSet.getString("exa_codigo"));
									psDados.setObject(4, resultSet.getObject("mco_codigo"));
									ResultSet dados = psDados.executeQuery();

									// Rows with no matching examerequisicao record are skipped
									// without an error.
									if ( dados.next() )
									{
										// The list alternates key and value, and the whole array
										// is passed to insereExportaWeb as one requisicaoexame
										// record with operation "A".
										ArrayList<String> tmp = new ArrayList<String>();

										tmp.add("codigoRequisicao");
										tmp.add(IntegracaoUtil.formataCodigoRequisicao(resultSet.getString("fil_codigo"),resultSet.getString("req_codigo"),Conexao.getStatement()));

										tmp.add("codigoBase");
										tmp.add(ExportaWeb.getCodigoBaseWeb(Conexao.getStatement(), resultSet.getString("fil_codigo")));

										tmp.add("codigoExameRequisicao");
										tmp.add(resultSet.getString("exa_codigo"));

										tmp.add("materialExameRequisicao");
										tmp.add(resultSet.getString("mco_codigo"));

										tmp.add("dataEnvioExameRequisicao");
										tmp.add("current_timestamp");

										tmp.add("situacaoExameRequisicao");
										tmp.add(dados.getString("exr_situacao"));
										
										UsuarioBean usuarioEstacao = null;
										// The user is looked up only when a signer code exists.
										// Otherwise the signer name is sent as an empty string.
										if( !Funcoes.textoVazio( dados.getString("usr_codassina")  ) )
										{
											usuarioEstacao =  (UsuarioBean) new UsuarioService().get(dados.getString("usr_codassina"));
										}
										
										tmp.add("nomeAssinaturaExameRequisicao");
										if(usuarioEstacao != null && !Funcoes.textoVazio( usuarioEstacao.getNome() )  )
										{
											tmp.add(usuarioEstacao.getNome());
										}
										else
										{
											tmp.add("");
										}
										
										tmp.add("assinaturaExameRequisicao");
										tmp.add(dados.getString("usr_codassina"));
										
										
										DBUtil.insereExportaWeb(resultSet.getString("fil_codigo"), Conexao.getStatement(), "requisicaoexame", "A", true, tmp.toArray(new String[tmp.size()]));
									}
									dados.close();
									psDados.close();
								}
								while (resultSet.next());

								resultSet.close();

								Conexao.arquivaSQL();
							}
						}
						catch (Exception e)
						{
							// Any failure calls anulaSQL for the whole batch. A failure of
							// anulaSQL itself is ignored before the error is reported.
							try
							{
								Conexao.anulaSQL();
							}
							catch (SQLException e1)
							{}
							ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível gerar Pdfs pendentes de resultado", e.getStackTrace());
						}

						try
						{
							Thread.sleep(500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}.start();
	}
}
