/*
 * Runs queued result-export jobs on a background worker thread. Jobs are held in a static queue
 * shared by all instances, and they arrive through addLog or from recuperacaoAutomaticaInterface,
 * which reads pending rows from the database. For each job, the worker builds an EditarResultado,
 * saves and exports through it, and records the job's exam array when the export returns a
 * message. The worker holds the queue's monitor for each pass, keeps running while jobs keep
 * arriving, and ends itself after three passes in a row find the queue empty.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.resultados.EditarResultado;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JFrame;

public class ThreadInterfaceExportacao extends Thread {
	
	/**
	 * Number of completed jobs after which the worker requests garbage collection and pauses
	 * briefly.
	 */
	private static final int QTDE_LOGS_LIMPAR_MEMORIA = 120;
	private static ConcurrentLinkedQueue<BeanExportaValidadosInterfaceWeb> logs = new ConcurrentLinkedQueue<BeanExportaValidadosInterfaceWeb>();
	private int qtdeExportada = 0;
	private static int qtdeSendoExportada = 0;
	/**
	 * Exams whose export returned a non-empty message. Arrays hash by identity, so two arrays with
	 * equal contents are kept as separate entries.
	 */
	private static Set<Object[]> examesNaoExportados = new HashSet<Object[]>();

	/**
	 * Evaluated once at class load: true only if a file named debug.evtevex exists in the user's
	 * home directory.
	 */
	public static boolean debug=Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");
	
	private static int maxTentativas=3;
	/**
	 * Counts down the passes the worker may still make with an empty queue. The static block
	 * starts it at maxTentativas.
	 */
	private static int qtTentativas=0;
		
	
	static{
		qtTentativas=maxTentativas;
	}
	
	@Override
	public void run() {
		super.setName("Thread Interface Exportação, Classe - > ThreadInterfaceExportacao");

		while (true) {
			        
			// addLog does not take this lock, so producers can enqueue while a pass is running.
			// The queue's weakly consistent iterator may or may not reach those new items in the
			// current pass.
			synchronized (logs) {
				Iterator iterador = logs.iterator();
				
				
				// A non-empty queue resets the budget to 3; an empty one spends a pass. Example:
				// empty, empty, empty gives 3→2→1→0, and the check after the loop then stops the
				// worker.
				qtTentativas=logs.size()>0?maxTentativas:qtTentativas-1;
				
				while (iterador.hasNext()) {
					
					Variaveis.exportandoInterface = true;
					
					try {
						// Counts jobs started, not jobs finished. Only stopThread resets it.
						qtdeSendoExportada++;
						
						BeanExportaValidadosInterfaceWeb editarResultadoBean = (BeanExportaValidadosInterfaceWeb) iterador.next();
	
						// Each job gets a fresh statement from Conexao. The literal true is passed
						// positionally before the patient code.
						EditarResultado editarResultado = new EditarResultado(
								editarResultadoBean.parent,
								Conexao.getStatement(),
								editarResultadoBean.fil_codigo,
								editarResultadoBean.int_codigo,
								editarResultadoBean.isValidarExportados,
								editarResultadoBean.req_codigo,
								editarResultadoBean.exa_codigo,
								editarResultadoBean.mco_codigo,
								editarResultadoBean.rec_codigo,
								editarResultadoBean.pac_nome,
								editarResultadoBean.pac_sexo,
								editarResultadoBean.usr_codigo,
								editarResultadoBean.equipamento,
								editarResultadoBean.permiteSalvar,
								editarResultadoBean.exportando,
								editarResultadoBean.metCodigo,
								true,
								editarResultadoBean.codigo_paciente);
						
	
				
						editarResultado.acaoSalvarEExportarPerfomance();
						
						// Jobs queued by recuperacaoAutomaticaInterface carry a null exame, so
						// they are never recorded here.
						if (!Funcoes.textoVazio(editarResultado.getRetornoExportacao()) && editarResultadoBean.exame != null) {
							examesNaoExportados.add(editarResultadoBean.exame);
						}
	
						// The job is dequeued only after the save and export return. When an
						// exception is thrown, stopThread clears the whole queue instead.
						iterador.remove();
						editarResultado.dispose();
						// Detaching the listener lets the disposed editor stop being referenced by
						// Laboratorio.
						Laboratorio.getInstancia().removeDisposeListener(editarResultado);
						
						// Example: the counter reaches 120, gc is requested, the counter returns
						// to 0 and the worker sleeps 50 ms. The counter is per instance.
						if (++qtdeExportada >= QTDE_LOGS_LIMPAR_MEMORIA) {
							System.gc();
							qtdeExportada = 0;
	
							Thread.sleep(50L);
						}
	
						Variaveis.exportandoInterface = false;
					} catch (Exception e) {
						Variaveis.exportandoInterface = false;
						try {
							// Any failure here cancels the connection's SQL, stops the web
							// integration thread, empties this queue and abandons the pass. If
							// anulaSQL throws SQLException, the break is skipped and the pass goes
							// on to the next job.
							Conexao.anulaSQL();
							
							ThreadInterfaceExportacaoWebIntegracao.stopThread();
							stopThread();
							
							e.printStackTrace();
							ErrorLogger
									.mostraMensagem(
											null,
											"Não foi possível processamento da thread ThreadInterfaceExportacao ",
											e.getStackTrace());
	
							break;
						} catch (SQLException erroAnulacao) {
						}
					}

					try {
						// A 500 ms pause between jobs, taken while the queue lock is still held.
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} //fim do while
				
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				
				// Checked once per pass, after the inner loop. Returning ends run, so a new thread
				// must be started to resume exporting.
				if(qtTentativas==0){
					stopThread();
					return;
				}
			}
		}

	}

	/**
	 * Null jobs are ignored.
	 */
	private void addLog(BeanExportaValidadosInterfaceWeb log) {
		if (log != null) {
			logs.add(log);
		}
	}

	/**
	 * Wraps the arguments into a bean, in the same order, and enqueues it for the worker.
	 */
	public void addLog(JFrame parent,
			String fil_codigo,
			String int_codigo,
			boolean isValidarExportados,
			String req_codigo,
			String exa_codigo,
			String mco_codigo,
			String rec_codigo,
			String pac_nome,
			String pac_sexo,
			String usr_codigo,
			AbstractInterfaceamento equipamento,
			boolean permiteSalvar,
			boolean exportando,
			String metCodigo,
			Object[] exame,
			String codigo_paciente) {
		
		addLog(new BeanExportaValidadosInterfaceWeb(
				parent,
				fil_codigo, 
				int_codigo,
				isValidarExportados, 
				req_codigo, 
				exa_codigo,
			    mco_codigo, 
			    rec_codigo, 
			    pac_nome,
			    pac_sexo,
			    usr_codigo, 
			    equipamento, 
			    permiteSalvar,
			    exportando, 
			    metCodigo,
			    exame,
			    codigo_paciente));
	}

	/**
	 * Returns true when no jobs are queued.
	 */
	public boolean exportando() {
		return logs.isEmpty();
	}
	
	public static boolean exportandoLogs() {
		return logs.isEmpty();
	}
	
	public int getQuantidadeExportacao() {
		return logs.size();
	}
	
	public static int getQuantidadeLogs() {
		return logs.size();
	}
	
	/**
	 * Clears shared static state only and does not interrupt a running worker. A worker that is
	 * mid-pass keeps going until its next check.
	 */
	public static void stopThread() {
		logs.clear();
		qtdeSendoExportada = 0;
		examesNaoExportados.clear();
	}

	public static int getQtdeSendoExportada() {
		return qtdeSendoExportada;
	}

	/**
	 * Returns the live set itself, so callers observe and can modify the worker's own records.
	 */
	public static Set<Object[]> getExamesNaoExportados() {
		return examesNaoExportados;
	}
	
	
	
	/**
	 * Starts a one-shot thread that makes a single query and then ends; it does not loop. Rows
	 * found are enqueued on the shared queue, and a worker must be running, or started, to export
	 * them.
	 */
	public void recuperacaoAutomaticaInterface(){
		new Thread("Recuperação automática exportação interface"){
			
			@Override
			public void run() {
				
		        	// Does nothing unless equipment has been registered in Variaveis.
		        	if(Variaveis.equipamentos != null && !Variaveis.equipamentos.isEmpty()) {
		        		
		        		Statement st = Conexao.getStatement();
		        		try{
		        	        // The optional column and its join are added only when the column
		        	        // exists in this schema, so one query serves databases with and
		        	        // without it.
		        	        boolean exr_codigoapoiado = DBUtil.campoExiste(st, "examerequisicao", "exr_codigoapoiado");
		        	        
		        		    StringBuilder query = new StringBuilder();
		        		    query.append("select a.usr_codigo,a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, ");
		        		    query.append("a.ier_situacao, a.ier_xmlvalores, b.req_anomes, b.req_idade, ");
		        		    query.append("c.pac_nome, c.pac_codigo, c.pac_sexo, d.mco_abreviatura, a.ier_rackpos, ");
		        		    query.append("(b.req_urgente or (coalesce(e.exr_urgente, false))) as req_urgente, ");
		        		    query.append("a.int_codigo, f.met_codigo,");
		        		   
		        		   if(exr_codigoapoiado){
		        		    	 query.append("  ( case when (erc.ere_codigoapoiado is not null) then cast(erc.ere_codigoapoiado as varchar) else cast(e.exr_codigoapoiado as varchar) end) as exr_codigoapoiado,  ");
		        		    }
		        		   
		        		   query.append(" pegaAlternativoExameInterface(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.int_codigo) as emi_alternativo, ");
		        		   query.append(" pegaDataEntregaExame(a.fil_codigo, a.exa_codigo, a.mco_codigo, a.req_codigo) as exr_dataentregaprev ");
		        		   
		        		   // The multiguia column is included only when grouping of interface
		        		   // guides is enabled.
		        		   if(ParametrosGerais.isAgruparGuiasInterface())
		        			   query.append(", pegaCodigoMultiguiaMae(a.fil_codigo, a.req_codigo) as multiguia ");
		        		   
		        		   query.append(", (SELECT  ARRAY (select rec_kodigo from interfaceexamerequisicaodesm");
		        		   query.append(" where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and rec_codigo = a.rec_codigo and exa_codigo = a.exa_codigo and mco_codigo = a.mco_codigo and int_codigo = a.int_codigo)) as tubosFilhos ");
		        		    
		        		    query.append("from interfaceexamerequisicao a ");
		        		    query.append("join requisicao b on a.fil_codigo=b.fil_codigo and a.req_codigo=b.req_codigo ");
		        		    query.append("join paciente c on a.fil_codigo=c.fil_codigo and b.pac_codigo=c.pac_codigo ");
		        		    query.append("join examerequisicao e on a.fil_codigo=e.fil_codigo and a.req_codigo=e.req_codigo and a.exa_codigo=e.exa_codigo and a.mco_codigo=e.mco_codigo ");
		        		    if(exr_codigoapoiado)
		        		    	query.append(" left join examerequisicaorecipiente erc on erc.fil_codigo = b.fil_codigo and erc.req_codigo = b.req_codigo and erc.rec_kodigo = a.rec_codigo and erc.exa_codigo = a.exa_codigo and erc.mco_codigo = a.mco_codigo ");
		        		    query.append("left join examematinterface f on a.fil_codigo=f.fil_codigo and a.exa_codigo=f.exa_codigo and a.mco_codigo=f.mco_codigo and a.int_codigo=f.int_codigo ");
		        		    query.append("join materialcoleta d on a.fil_codigo=d.fil_codigo and a.mco_codigo=d.mco_codigo ");
		        		    // The equipment and branch filter comes from BDUtil. Only rows whose
		        		    // ier_situacao equals 11 are selected.
		        		    query.append("where ").append(BDUtil.montaSQLEquipamentoFilial());
		        		    query.append("  and a.ier_situacao = ").append(11);
		        			
		        		    ResultSet resultSet=null;
		        		    try{
		        		    	resultSet= st.executeQuery(query.toString());
		        		    	
		        		    	if(resultSet.next()){
				        			do{
				        				 // Recovered jobs have no parent frame, equipment or exam
				        				 // array. They are queued with isValidarExportados false,
				        				 // permiteSalvar true and exportando false, with the
				        				 // patient code taken from pac_codigo.
				        				 BeanExportaValidadosInterfaceWeb log = new BeanExportaValidadosInterfaceWeb(
						            				null, 
						            				resultSet.getString("fil_codigo"), 
						            				resultSet.getString("int_codigo"), 
						            				false, 
						            				resultSet.getString("req_codigo"), 
						            				resultSet.getString("exa_codigo"),
						            			    resultSet.getString("mco_codigo"), 
						            			    resultSet.getString("rec_codigo"), 
						            			    resultSet.getString("pac_nome"),
						            			    resultSet.getString("pac_sexo"), 
						            			    resultSet.getString("usr_codigo"), 
						            			    null,
						            			    true, 
						            			    false,
						            			    resultSet.getString("met_codigo"),
						            			    null,
						            			    resultSet.getString("pac_codigo"));
				        				 
				        				 addLog(log);
				        				 
				        				 // Called once per queued row.
				        				 Conexao.arquivaSQL();
	        			    		}while(resultSet.next());
	        			    	}
		        		    }finally{
		        		    	if(resultSet!=null)
		        		    		resultSet.close();
		        		    }
	        		    
	        		    
		        		}catch(Exception e){
		    				try{
		    					// On any failure the connection's SQL is cancelled before the
		    					// error is shown; a failure of that cancellation itself is
		    					// ignored.
		    					Conexao.anulaSQL();
		    				}catch(SQLException erroAnulacao){}
		    				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
		    						"Não foi possível gerar resultados exportados e pendentes.",
		    						e.getStackTrace());
		    			}finally{
		    				try {
		    					// The statement is closed whether or not the query succeeded.
		    					st.close();
		    				} catch (SQLException e) {
		    					e.printStackTrace();
		    				}
		    			}
		        		
		        	}
		        	
		        	try {
						// A final 950 ms pause before this helper thread finishes.
						Thread.sleep(950L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
		}.start();
	}
	
	
}
