/*
 * Runs a low-priority background thread that replays queued row changes from the exportafiliais
 * table into copy records of a filial and queues requisition and exam data for a web base. Each
 * pass reads up to 200 pending operations, each described in XML. The static gera* builders turn
 * each one into insert, update or delete SQL, which is run against the row's filial; the row is
 * then flagged exported, the work is committed and exportaWeb is called. The builders share the
 * static nomeCampo and run keeps comandoErro, so an error report can show the last field and
 * command touched. Any failure rolls back, is reported and stops the loop; otherwise the thread
 * sleeps five seconds between passes until parar() is called.
 */
package evtevex.laboratorio.util.autocopia;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.mensagens.VerificaMensagens;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

/**
 * Stops only through the parar flag: the InterruptedException from sleep is swallowed and the loop
 * simply re-checks the flag.
 */
public class ExportarEntreFilais extends Thread {

	/**
	 * Checked at the top of each pass and before the sleep; set by parar() or by the catch in run,
	 * and once set the loop ends for good.
	 */
	private boolean parar = false;
	/**
	 * True only while a batch with at least one pending row is being processed; reset after the
	 * batch and after an error, and read through exportando().
	 */
	private boolean exportando = false;
	/**
	 * Static, so every instance and the static builders share it; each builder overwrites it with
	 * the current field name and value joined by a fixed tag, and run appends it to the error
	 * message.
	 */
	private static String nomeCampo = "";
	/**
	 * Holds the last SQL command assigned before an execute call and is shown in the error report;
	 * it is never cleared between rows, so it may belong to an earlier row.
	 */
	String comandoErro = "";

	public ExportarEntreFilais() {

		super("Exportar entre filiais - thread");
		this.setPriority(Thread.MIN_PRIORITY);

	}

	/**
	 * Cleans out old exported rows once, then loops. Each pass opens four statements, processes
	 * one batch and closes them in finally, whether or not the pass succeeded.
	 */
	public void run(){
		
		// The limit of 200 bounds each batch. The ordering replays each filial's rows by
		// efi_codigo, which matters because inserir skips an exam whose copy requisition is not
		// there yet.
		StringBuilder buf = new StringBuilder("select * from exportafiliais where efi_exportado = false order by fil_codigo, efi_codigo limit 200");
		Statement apagar = Conexao.getStatement();
		try {
			
			// Before the loop, rows already exported more than 10 days ago are removed and
			// committed on their own; a failure here is only rolled back and does not keep the
			// loop from starting.
			Conexao.execute(Variaveis.filialPadrao, apagar, "delete from exportafiliais where efi_datahora < current_date - 10 and efi_exportado = true");
			Conexao.arquivaSQL();
			
		}
		catch (Exception ex) {
			
			try {
				Conexao.anulaSQL();
			}
			catch (Exception ex1) {
			}
			
		}
		Conexao.fecharStatement(apagar);
		
		while (!parar) {

			// st runs the batch query and must stay open while rs is walked, so per-row commands
			// go through st2; st3 and st4 are extra statements handed to exportaWeb for helpers
			// that query while its own result set is open.
			Statement st = Conexao.getStatement();
			Statement st2 = Conexao.getStatement();
			Statement st3 = Conexao.getStatement();
			Statement st4 = Conexao.getStatement();
			String efi_codigo = "";
			
			try {
				
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				// An empty batch skips the on icon and the processing and goes straight to the off
				// icon and the sleep.
				if (rs.next()){
					
					exportando = true;
					Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex("enviando_internet_on.gif"));
					// TABELA COM  DADOS REFERENTE AO MOVIMENTO DE UMA FILIAL ENVIAR PARA UMATRIZ VIA XML
					do{
						
						boolean enviadoWeb = false;
						String tipo = rs.getString("efi_tipooperacao");
						// root is the table name taken from the root element of the XML in
						// efi_operacao; every builder below derives its target table from the same
						// root.
						String root = StringUtil.rootXML(rs.getString("efi_operacao"));
						
						if (Funcoes.textoVazio(root)) {
							
							new Exception("Tabela não encontrada na exportação");
							
						}

						// Declared outside the try so the catch can print which queued row failed.
						efi_codigo = rs.getString("efi_codigo");
						
						// UPDATE
						if (tipo.equalsIgnoreCase("U")) {

							// SE O XML TRAZ A FILIAL E A REQUISIÇÃO COPIA
							String[] codigo = pegaCodigoCopia(rs.getString("efi_operacao"));
							// When the XML carries both fil_codcopia and req_codcopia, the target
							// copy is known directly: codigo[1] becomes req_codigo in the where
							// clause and the row's fil_codigo becomes the filial.
							if (codigo!=null){
								// UPDATE
								String comando = geraUpdate(rs.getString("efi_operacao"), rs.getString("fil_codigo"), codigo[1]);
								if (!Funcoes.textoVazio(comando)) {

									Conexao.execute(rs.getString("fil_codigo"), st2, comandoErro =comando);

								}
								
							}
							
							else {

								// VERIFICAR EXISTENCIA
								String requisicao = getCodigoRequisicaoCopia(st2, rs.getString("fil_codigo"), rs.getString("efi_operacao"));
								String comando;
								// SE NÃO EXISTIR
								if (Funcoes.textoVazio(requisicao)) {
									
									// No copy was found, so a fresh requisition code from
									// DBUtil.getSequencia for this filial becomes req_codigo.
									// Because both copy arguments are null, geraInsert fills
									// fil_codcopia and req_codcopia from the XML's own fil_codigo
									// and req_codigo.
									comando = geraInsert(rs.getString("efi_operacao"), rs.getString("fil_codigo"), DBUtil.getSequencia(st2, "requisicao", rs.getString("fil_codigo")), null, null); 				
									
								}
								// SE JÁ EXISTIR
								else {

								
									// A copy already exists, so its code replaces req_codigo in
									// the update's where clause.
									comando = geraUpdate(rs.getString("efi_operacao"), rs.getString("fil_codigo"), requisicao);
									
								}
								
								// The builders return an empty string when the XML has no usable
								// table or an invalid name, and geraUpdate also does so when only
								// key fields are present; such rows run no command but are still
								// flagged exported.
								if (!Funcoes.textoVazio(comando)) {

									Conexao.execute(rs.getString("fil_codigo"), st2, comandoErro =comando);

								}
								
							}
							
						}
						
						// DELETE 
						else if (tipo.equalsIgnoreCase("E")) {
							
							// The copy's code is resolved before anything is deleted, since both
							// the web export and geraDelete need it.
							String requisicao = getCodigoRequisicaoCopia(st2, rs.getString("fil_codigo"), rs.getString("efi_operacao"));
							pegaCodigoCopia(rs.getString("efi_operacao"));
							
							if (requisicao!=null) {

								// Arquiva a transação antes do exportaWeb
								Conexao.arquivaSQL();
								// exportaWeb runs before the delete because it reads the exam row
								// back from the database to build the web record, and after the
								// delete that query would find nothing. Setting enviadoWeb keeps
								// it from running a second time below.
								exportaWeb(st2, st3, st3, rs.getInt("fil_codigo"), rs.getString("efi_operacao"), rs.getString("efi_tipooperacao"));
								enviadoWeb = true;
								// In the generated delete, key fil_codigo and req_codigo values
								// are replaced by this filial and the copy's code; the copy
								// columns are left out.
								Conexao.execute(rs.getString("fil_codigo"), st2, comandoErro = geraDelete(rs.getString("efi_operacao"), rs.getString("fil_codigo"), requisicao));
								// Deleting the last exam of a copy requisition also deletes that
								// requisition.
								verificaExclusaoRequisicao(st2, rs.getString("efi_operacao"), rs.getString("fil_codigo"), requisicao);
								
							}
							
						}

						// INSERT
						else if (tipo.equalsIgnoreCase("I")) {

							String xml = rs.getString("efi_operacao");
							geraSelect(xml);
							// The choice between requisition and child table, and between insert
							// and update, is made in inserir.
							inserir(st2, rs.getString("fil_codigo"), root, xml);

						}

						// Flags the queue row by its composite key, fil_codigo plus efi_codigo,
						// through the same connection as the row's commands, so the next commit
						// covers both.
						StringBuilder bui = new StringBuilder("update exportafiliais set efi_exportado = true where fil_codigo = ");
						bui.append(rs.getString("fil_codigo"));
						bui.append(" and efi_codigo = ");
						bui.append(rs.getString("efi_codigo"));
						
						// DEMARCA COMANDO COMO ENVIADO
						Conexao.execute(rs.getString("fil_codigo"), st2, bui.toString());

						if (!enviadoWeb) {

							// Arquiva a transação antes do exportaWeb
							Conexao.arquivaSQL();
							exportaWeb(st2, st3, st4, rs.getInt("fil_codigo"), rs.getString("efi_operacao"), rs.getString("efi_tipooperacao"));

						}

					}
					while (rs.next());

					// Commits whatever the last row's exportaWeb queued, since the commit inside
					// the loop only happens before each exportaWeb call.
					Conexao.arquivaSQL();
					
				}

				Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex("enviando_internet_off.gif"));
				exportando = false;
				
			}
			catch (Exception ex) {

				// Rolls back what was not committed yet. Commits come before each exportaWeb call,
				// so the row being processed loses its pending commands and any web records queued
				// after the last commit. A failure of the rollback itself is ignored so the error
				// can still be reported.
				try {
					
					Conexao.anulaSQL();
					
				}
				catch (Exception ex1) {
				}

				ErrorLogger.mostraMensagem(null, ex.getMessage() + "\n Mensagem: " + efi_codigo + "(" + nomeCampo + ")", ex.getStackTrace(), "Exportacao (133)+\n" + comandoErro);
				// Any error ends the thread: parar is set, so the sleep is skipped and the loop
				// exits after finally.
				parar = true;
				exportando = false;
				Laboratorio.setIconeEstacao(ImagemUtils.carregaImagemEvtevex("enviando_internet_erro.gif"));
				VerificaMensagens.mostraErro(Laboratorio.getInstancia(), "Mensagem ao exportar dados para filial");
				
			}
			finally {
				
				// FECHAR STATEMENTS
				Conexao.fecharStatement(st, st2, st3, st4);
				
			}
			try {

				// Waits five seconds between passes. parar() does not interrupt the sleep, so a
				// stop request can take up to that long to be noticed.
				if (!parar) {
					
					Thread.sleep(5 * 1000);

				}

			}
			catch (InterruptedException ex) {
			}

		}
	}

	private void inserir(Statement st2, String filial, String root, String xml) throws SQLException {

		// SE O XML NÃO TRAZ FILIAL E REQUISIÇÃO COPIA
		String[] codigo = pegaCodigoCopia(xml);
		if (codigo==null) {

			// VERIFICA SE É REQUISICAO
			String codigoRequisicao = "";
			// A requisicao is the parent record: it is inserted with a new code from
			// DBUtil.getSequencia when no copy exists, otherwise the found copy is updated.
			if (root.equals("requisicao")) {
				
				// se não possuir requisição
				if (Funcoes.textoVazio(codigoRequisicao = getCodigoRequisicaoCopia(st2, filial, xml))) {
					
					Conexao.execute(filial, st2, comandoErro = geraInsert(xml, filial, DBUtil.getSequencia(st2, "requisicao", filial), null, null));

				}
				else {
					
					Conexao.execute(filial, st2, comandoErro =geraUpdate(xml, filial, codigoRequisicao));
					
				}
				
			}
			// SE NÃO É REQUISICAO ENTÃO
			else {

				// BUSCA SE TEM UM REQUISICAO COPIA VINCULADO
				String requisicao = getCodigoRequisicaoCopia(st2, filial, xml);
				
				// continuar false means the copy requisition is missing, so the child row is
				// skipped; inserir false means the exam already exists and is updated instead.
				boolean continuar = true;
				boolean inserir = true;
				// Only these three child tables are checked against requisicao. For any other root
				// both flags stay true and geraInsert runs with whatever requisicao holds, which
				// yields an empty command when requisicao is empty.
				if ((root.equals("examerequisicao") || root.equals("requisicaomedicamento") || root.equals("requisicaocid10"))
						&& !Funcoes.textoVazio(requisicao)) {
					
					StringBuilder buf = new StringBuilder("select req_codigo from requisicao where fil_codigo = ");
					buf.append(filial).append(" and req_codigo = ").append(requisicao);
					ResultSet rs = Conexao.executeQuery(st2, buf);
					// continuar turns false when this filial has no requisicao row with the copy's
					// code.
					continuar = rs.next();
					// Se houver a requisição, verificar se já não tem examerequisicao
					if (continuar && root.equals("examerequisicao")) {
						
						// exa_codigo and mco_codigo identify the exam inside the requisition.
						// mco_codigo must be numeric because it is appended unquoted, while
						// exa_codigo goes through textoDBEscape.
						String exm = pegaValorCampoXML("examerequisicao", "exa_codigo", xml);
						String mco = pegaValorCampoXML("examerequisicao", "mco_codigo", xml);
						if (!Funcoes.textoVazio(exm) && !Funcoes.textoVazio(mco) && Funcoes.isNumeric(mco)) {
							
							buf.setLength(0);
							buf.append("select req_codigo, exr_excluido from examerequisicao where fil_codigo = ").append(filial);
							buf.append(" and req_codigo = ").append(requisicao);
							buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exm));
							buf.append(" and mco_codigo = ").append(mco);
							// Se houver o exame, então será atualizado senão irá inserir
							rs = Conexao.executeQuery(st2, buf);

							// An existing exam leads to an update rather than a second insert,
							// whatever its exr_excluido value.
							inserir = !rs.next();
							
						}
						
					}
					
				}

				if (continuar) {
					
					if (inserir) {
						
						Conexao.execute(filial, st2, comandoErro = geraInsert(xml, filial, requisicao, null, null));

					}
					else {
						
						Conexao.execute(filial, st2, comandoErro = geraUpdate(xml, filial, requisicao));
						
					}
					
				}
				
			}
			
		}

	}
	
	/**
	 * Builds a select on the root table filtered by every field with chave 1. Example: a
	 * requisicao XML with key fields fil_codigo (tipo 2, valor 1) and req_codigo (tipo 2, valor
	 * 50) gives "select * from requisicao where fil_codigo = 1 and req_codigo = 50", with the
	 * values as checkTipo formats them. Returns "" when the root is empty or invalid, has no
	 * content, or any key name fails nomeValido.
	 */
	static public String geraSelect(String xml) {
		
		String campos = "";
		String root = StringUtil.rootXML(xml);
		if (!Funcoes.textoVazio(root) && nomeValido(root) && !Funcoes.textoVazio(campos = StringUtil.getValor(xml, root))) {
			
			String[] valores = StringUtil.getValores(campos, "campo");
			String campo;
			int tipo;
			String valor;
			StringBuilder buf = new StringBuilder("select * from ");
			buf.append(root);
			for (String s: valores) {

				// Only fields whose chave is "1" go into the filter; all other fields are ignored.
				if (StringUtil.getValor(s, "chave").equals("1")) {
					
					campo = StringUtil.getValor(s, "nome");
					tipo = Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0;
					valor = StringUtil.getValor(s, "valor");
					nomeCampo = campo + " 188 " + valor;
					if (!nomeValido(campo))
						return "";
					// The first key opens the where clause and each later key is joined with and.
					if (buf.indexOf("where") > 0)
						buf.append(" and ");
					else
						buf.append(" where ");
					buf.append(campo);
					buf.append(" = ");
					buf.append(checkTipo(valor, tipo));
					
				}
				
			}

			return buf.toString();
			
		}
		
		return "";
		
	}
	
	/**
	 * Builds an insert with every field except orc_codigo. The official keys get the new filial
	 * and code, and the copy columns get the source codes. Example: fields fil_codigo 1,
	 * req_codigo 50, pac_codigo 7, fil_codcopia and req_codcopia, called with filialNova 2,
	 * codigoNovo 900 and null copies, give "insert into requisicao (fil_codigo, req_codigo,
	 * pac_codigo, fil_codcopia, req_codcopia) values (2, 900, 7, 1, 50)" before checkTipo
	 * formatting. Returns "" for an empty table, content, codigoNovo or filialNova, or an invalid
	 * name.
	 */
	static public String geraInsert(String xml, String filialNova, String codigoNovo, String filialCopia, String codigoCopia) {

		String tabela = StringUtil.rootXML(xml);
		String campos = "";
		String campo;
		String valor;
		int tipo;
		String filCopia = filialCopia;
		String reqCopia = codigoCopia;
		
		StringBuilder bufC = new StringBuilder("insert into ").append(tabela).append(" (");
		StringBuilder bufV = new StringBuilder(") values (");
		
		if (!Funcoes.textoVazio(tabela) && nomeValido(tabela) && !Funcoes.textoVazio(campos = StringUtil.getValor(xml, tabela)) &&
				!Funcoes.textoVazio(codigoNovo) && !Funcoes.textoVazio(filialNova)) {

			String[] valores = StringUtil.getValores(campos, "campo");
			// When either copy code is missing, the source row's own fil_codigo and req_codigo
			// values become the copy codes, so the new row records which record it was copied
			// from.
			if (filCopia == null || reqCopia == null) {
				
				for (int i=0; i<valores.length;i++) {

					String s = valores[i];
					
					campo = StringUtil.getValor(s, "nome");
					valor = StringUtil.getValor(s, "valor");
					nomeCampo = campo + "230 " + valor;
					if (campo.equals("fil_codigo")) {
						filCopia = valor;
					}
					else if (campo.equals("req_codigo")) {
						reqCopia = valor;
					}
					
				}
			
			}
			

			for (int i=0; i<valores.length; i++) {
			
				String s = valores[i];
				
				campo = StringUtil.getValor(s, "nome");
				
				// o campo orc_codigo não é sincronizado
				if (!campo.equalsIgnoreCase("orc_codigo")) {
					
					tipo = Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0;
					valor = StringUtil.getValor(s, "valor");
					nomeCampo = campo + "242 " + valor;
					if (!nomeValido(campo))
						return "";
					// Columns and values are appended in the same iteration, so position i in the
					// column list always matches position i in the value list.
					bufC.append(campo);

					// Se o campo oficial for fil_codigo ou req_codigo por o código da filial atual
					// Sendo os campos fil_codcopia e req_codcopia do registro original
					if (campo.equals("fil_codigo")) {
						
						bufV.append(checkTipo(filialNova, tipo));
						
					}
					else if (campo.equals("req_codigo")) {
						
						bufV.append(checkTipo(codigoNovo, tipo));
						
					}
					else if (campo.equals("fil_codcopia")) {
						
						bufV.append(checkTipo(filCopia, tipo));
						
					}
					else if (campo.equals("req_codcopia")) {
						
						bufV.append(checkTipo(reqCopia, tipo));
						
					}
					else {
						bufV.append(checkTipo(valor, tipo));
					}
					
					if (i<valores.length - 1) {
						
						bufC.append(", ");
						bufV.append(", ");
					
					}
					
				}
				
			}
			
			return bufC.append(bufV.toString()).append(")").toString();
			
		}
		
		return "";
			
	}
	
	/**
	 * Puts non-key fields in the set list and key fields (chave 1) in the where clause. It skips
	 * orc_codigo and both copy columns, and swaps key fil_codigo and req_codigo for filialNova and
	 * codigoNovo. Example: key fil_codigo 1, key req_codigo 50 and non-key req_total 10.5 of tipo
	 * 2, with filialNova 2 and codigoNovo 900, give "update requisicao set req_total = 10.5  where
	 * fil_codigo = 2 and req_codigo = 900" before checkTipo's final step.
	 */
	static public String geraUpdate(String xml, String filialNova, String codigoNovo) {

		String tabela = StringUtil.rootXML(xml);
		String campos = "";
		String campo;
		String valor;
		boolean pk;
		int tipo;
		
		StringBuilder bufU = new StringBuilder("update ").append(tabela).append(" set ");
		StringBuilder bufW = new StringBuilder(" ");

		if (!Funcoes.textoVazio(tabela) && nomeValido(tabela) && !Funcoes.textoVazio(campos = StringUtil.getValor(xml, tabela))) {
			
			String[] valores = StringUtil.getValores(campos, "campo");
			// Stays true until the first non-key field is written; it decides whether a comma is
			// needed and, at the end, turns a key-only update into an empty command.
			boolean apenasChavesNoComando = true; 
			for (int i=0; i<valores.length;i++) {

				String s = valores[i];

				campo = StringUtil.getValor(s, "nome");
				
				// o campo orc_codigo não é sincronizado
				if (!campo.equalsIgnoreCase("orc_codigo")) {

					pk = StringUtil.getValor(s, "chave").equalsIgnoreCase("1");
					tipo = Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0;
					valor = StringUtil.getValor(s, "valor");
					nomeCampo = campo + " 293 " + valor;
					if (!nomeValido(campo))
						return "";

					// não atualizar se for um desses campos (fil_codcopia ou req_codcopia)
					if (!campo.equals("fil_codcopia") && !campo.equals("req_codcopia")) {

						// SE FOR PK, COLOCAR NO WHERE
						if (!pk) {

							// a vírgula vem antes de cada campo depois do primeiro (os campos pulados podem ser os últimos)
							if (!apenasChavesNoComando)
								bufU.append(", ");
							// verifica se o comando é apenas de chaves
							apenasChavesNoComando = false;

							bufU.append(campo);
							bufU.append(" = ");
							bufU.append(checkTipo(valor, tipo));

						}
						else {

							if (bufW.indexOf("where") > 0)
								bufW.append(" and ");
							else
								bufW.append(" where ");

							// Se o campo oficial for fil_codigo ou req_codigo por o código da filial atual
							bufW.append(campo);
							bufW.append(" = ");
							if (campo.equals("fil_codigo")) {

								bufW.append(checkTipo(filialNova, tipo));

							}
							else if (campo.equals("req_codigo")) {

								bufW.append(checkTipo(codigoNovo, tipo));

							}
							else {

								bufW.append(checkTipo(valor, tipo));

							}

						}

					}

				}
				
			}

			// An update with nothing to set would be invalid SQL, so a key-only field list yields
			// "" and run then executes nothing for that row.
			if (!apenasChavesNoComando) {
				
				return bufU.append(bufW.toString()).toString();

			}
			
			return "";
			
		}
		
		return "";
		
	}	
	
	/**
	 * Builds a delete whose where clause holds only the key fields, with fil_codigo and req_codigo
	 * swapped for filialNova and codigoNovo and both copy columns skipped. Non-key fields are
	 * still read, so their names are validated and nomeCampo is set. Returns "" for an empty or
	 * invalid table, missing content or any invalid field name.
	 */
	static public String geraDelete(String xml, String filialNova, String codigoNovo) {
		
		String tabela = StringUtil.rootXML(xml);
		String campos = "";
		String campo;
		String valor;
		boolean pk;
		int tipo;
		
		StringBuilder bufD = new StringBuilder("delete from ").append(tabela);
		StringBuilder bufW = new StringBuilder(" ");

		if (!Funcoes.textoVazio(tabela) && nomeValido(tabela) && !Funcoes.textoVazio(campos = StringUtil.getValor(xml, tabela))) {
			
			String[] valores = StringUtil.getValores(campos, "campo");
			for (int i=0; i<valores.length;i++) {

				String s = valores[i];

				campo = StringUtil.getValor(s, "nome");
				pk = StringUtil.getValor(s, "chave").equalsIgnoreCase("1");
				tipo = Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0;
				valor = StringUtil.getValor(s, "valor");
				nomeCampo = campo + "352 " + valor;
				if (!nomeValido(campo))
					return "";

				// ignorar os campos fil_codcopia e req_codcopia
				if (!campo.equals("fil_codcopia") && !campo.equals("req_codcopia")) {

					// SE FOR PK, COLOCAR NO WHERE
					if (pk) {
						
						if (bufW.indexOf("where") > 0)
							bufW.append(" and ");
						else
							bufW.append(" where ");

						// Se o campo oficial for fil_codigo ou req_codigo por o código da filial atual
						bufW.append(campo);
						bufW.append(" = ");
						if (campo.equals("fil_codigo")) {

							bufW.append(checkTipo(filialNova, tipo));

						}
						else if (campo.equals("req_codigo")) {

							bufW.append(checkTipo(codigoNovo, tipo));

						}
						else {

							bufW.append(checkTipo(valor, tipo));

						}
						
					}
					
				}

			}

			return bufD.append(bufW.toString()).toString();
			
		}
		
		return "";
		
	}	
	
	/**
	 * Turns a raw XML value into an SQL literal by the field's tipo code; empty input, null or the
	 * text null become the literal null. Dates, times and timestamps are quoted only if they pass
	 * the Funcoes check for their pattern, otherwise null. Any other tipo, including 0 for a
	 * non-numeric tipo, is escaped by textoDBEscape. Every result then passes through
	 * ExportaFiliais.trocaSinais.
	 */
	private static String checkTipo(String valor, int tipo) {
		
		if (valor == null || Funcoes.textoVazio(valor) || valor.equalsIgnoreCase("null"))
			return "null";
		
		String retorno = "";
		switch (tipo) {

	        case 1: // DATA
	        			if (Funcoes.verificaData("yyyy/MM/dd", valor))
	        				retorno = "'" + valor + "'";
	        			else
	    	    			retorno = "null";
	    	    		break;
	        case 2:
    				
	        			// A non-numeric value such as abc becomes null; commas are replaced with
	        			// dots so the literal uses the SQL decimal separator.
	        			if (Funcoes.isNumeric(valor))
	        				retorno = valor.replaceAll(",", ".");
	        			else
	        				retorno = "null";
	        			
	        			break;

	        case 3:	// HORA
	        		
        				if (Funcoes.verificaHora(valor))
        					retorno = "'" + valor + "'";
        				else
        					retorno = "null";
	        			break;
	    
	        // Only t or true, ignoring case, give true; f, false, 0 or any other text give false,
	        // and empty input has already returned null above.
	        case 4: // BOOLEANO

	        		if (valor.equalsIgnoreCase("t") || valor.equalsIgnoreCase("true"))
	        			retorno = "true";
	        		else
	        			retorno = "false";
	        		break;

	        case 5: // TIMESTAMP

	        		if (Funcoes.verificaTimestamp("yyyy/MM/dd HH:mm:ss", valor))
	        			retorno = "'" + valor + "'";
	        		else
	        			retorno = "null";

	        		break;
	        		
	        default:
	        		retorno = StringUtil.textoDBEscape(valor);
	        		break;
	        		
		}

		return ExportaFiliais.trocaSinais(retorno, true);
		
	}
	
	/**
	 * Accepts only names made of letters, digits and underscores that don't start with a digit:
	 * req_codigo passes, while 1req and req;x fail. It is applied to every table and column name
	 * spliced into the generated SQL. Character.isLetterOrDigit also accepts non-ASCII letters.
	 */
	private static boolean nomeValido(String nome) {
		
		if (nome == null || nome.isEmpty() || Character.isDigit(nome.charAt(0)))
			return false;
		
		for (char c: nome.toCharArray()) {
			
			if (!Character.isLetterOrDigit(c) && c != '_')
				return false;
			
		}
		
		return true;
		
	}
	
	/**
	 * Returns {fil_codcopia, req_codcopia} from the XML fields when both are present, non-empty
	 * and not the text null, and null otherwise. The indexOf test on the raw text is a quick
	 * pre-check before the fields are parsed. Example: fil_codcopia 1 and req_codcopia 50 give
	 * {"1", "50"}, while req_codcopia null gives null.
	 */
	private static String[] pegaCodigoCopia(String xml) {
		
		String codigoFilialCopia = "";
		String codigoRequisicaoCopia = "";
		if (xml.indexOf("fil_codcopia") > 0 && xml.indexOf("req_codcopia") > 0) {
		
			String campos = "";
			String root = StringUtil.rootXML(xml);
			if (Funcoes.textoVazio(root) || Funcoes.textoVazio(campos = StringUtil.getValor(xml, root)))
				return null;
			
			String[] valores = StringUtil.getValores(campos, "campo");
			for (String s: valores) {

				if (StringUtil.getValor(s, "nome").equalsIgnoreCase("fil_codcopia"))
					codigoFilialCopia = StringUtil.getValor(s, "valor");
				else if (StringUtil.getValor(s, "nome").equalsIgnoreCase("req_codcopia"))
					codigoRequisicaoCopia = StringUtil.getValor(s, "valor");
				
			}
			
		}
		
		if (!Funcoes.textoVazio(codigoFilialCopia) && !Funcoes.textoVazio(codigoRequisicaoCopia) && !codigoFilialCopia.equals("null") && !codigoRequisicaoCopia.equals("null"))
			return new String[] {codigoFilialCopia, codigoRequisicaoCopia};
		
		return null;

	}
	
	/**
	 * Returns the valor of the first field whose nome matches campo ignoring case, or "" when the
	 * root is empty, has no content or no field matches.
	 */
	private String pegaValorCampoXML(String root, String campo, String xml) {
		
		String campos = "";
		if (!Funcoes.textoVazio(root) && !Funcoes.textoVazio(campos = StringUtil.getValor(xml, root))) {

			String[] valores = StringUtil.getValores(campos, "campo");
			for (String s: valores) {

				if (StringUtil.getValor(s, "nome").equalsIgnoreCase(campo))
					return StringUtil.getValor(s, "valor");
				
			}
			
		}
		
		return "";
		
	}
	
	/**
	 * Finds the requisition code in filial that corresponds to the XML's requisition. It first
	 * checks whether the requisicao with the XML's own key fil_codigo and req_codigo has a
	 * req_codcopia, and if so returns that value. Otherwise it looks in filial for a requisicao
	 * whose copy columns hold the XML's keys. Returns "" when the XML has no root or content, or
	 * when nothing matches.
	 */
	private String getCodigoRequisicaoCopia(Statement st, String filial, String xml) throws SQLException {

		String campos = "";
		String root = StringUtil.rootXML(xml);
		if (!Funcoes.textoVazio(root) && !Funcoes.textoVazio(campos = StringUtil.getValor(xml, root))) {
		
			// ANTES DE BUSCAR PELOS CAMPOS CHAVE (OFICIAIS É NECESSÁRIO VER SE EXISTE REGISTROS COM OS CAMPOS DE REFERÊNCIA (FIL_CODCOPIA e REQ_CODCOPIA)
			String[] teste = pegaCodigoRequisicaoCopiada(st, xml);
			if (teste!=null)
				return teste[1];

			String[] valores = StringUtil.getValores(campos, "campo");
			String campo;
			int tipo;
			String valor;
			StringBuilder buf = new StringBuilder("select req_codigo from requisicao ");
			for (String s: valores) {

				// Only key fields named fil_codigo or req_codigo are used, each mapped to the copy
				// column that holds the source value. Example: keys fil_codigo 1 and req_codigo 50
				// with filial 2 give "select req_codigo from requisicao where fil_codcopia = 1 and
				// req_codcopia = 50 and fil_codigo = 2".
				if (StringUtil.getValor(s, "chave").equals("1")) {
					
					campo = StringUtil.getValor(s, "nome");
					tipo = Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0;
					valor = StringUtil.getValor(s, "valor");
					// SE FOR FIL_CODIGO OU REQ_CODIGO
					if (campo.equals("fil_codigo") || campo.equals("req_codigo")) {

						if (buf.indexOf("where") > 0)
							buf.append(" and ");
						else
							buf.append(" where ");
						
						if (campo.equals("fil_codigo"))
							buf.append("fil_codcopia");	
						else if(campo.equals("req_codigo"))
							buf.append("req_codcopia");
						else
							buf.append(campo);
						
						buf.append(" = ");
						
						buf.append(checkTipo(valor, tipo));

					}
					
				}
				
			}

			// Restricts the match to copies held by the target filial.
			buf.append(" and fil_codigo = ");
			buf.append(filial);
			String retorno = "";

			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {

				retorno = rs.getString("req_codigo");

			}
			
			return retorno;
			
		}
		
		return "";
		
	}
	
	/**
	 * Runs after an exam delete. When the copy requisition in filialNova has no examerequisicao
	 * rows left, it deletes the requisition and records that through
	 * RecepcaoUtil.gravaLogExclusaoRequisicao. Other tables and an empty requisicao code are
	 * ignored.
	 */
	private static void verificaExclusaoRequisicao(Statement st, String operacao, String filialNova, String requisicao) throws Exception{

		String tabela = StringUtil.rootXML(operacao);
		
		// VERIFICAR SE AINDA EXISTEM EXAMES NA REQUISICAO COPIA
		if (tabela.equalsIgnoreCase("examerequisicao") && !Funcoes.textoVazio(requisicao)) {

			StringBuilder buf = new StringBuilder("select exa_codigo from examerequisicao where fil_codigo = ");
			buf.append(filialNova);
			buf.append(" and req_codigo = ");
			buf.append(requisicao);

			ResultSet rs = Conexao.executeQuery(st, buf);
			if (!rs.next()){

				// NÃO EXISTEM MAIS EXAMES, ENTÃO A REQUISIÇÃO COPIA É EXCLUÍDA
				buf.delete(0, buf.length());
				buf.append("delete from requisicao where fil_codigo = ");
				buf.append(filialNova);
				buf.append(" and req_codigo = ");
				buf.append(requisicao);

				Conexao.execute(filialNova, st, buf);

				// GRAVAR LOG DA EXCLUSÃO
				RecepcaoUtil.gravaLogExclusaoRequisicao(null, st, filialNova, requisicao);

			}

		}
		
	}
	
	/**
	 * Looks up the requisicao matching the XML's key fil_codigo and req_codigo, with no other
	 * filial filter. If the row exists and DBUtil.campoNull does not flag its req_codcopia, it
	 * returns {fil_codcopia, req_codcopia}; otherwise it returns null. getCodigoRequisicaoCopia
	 * checks this before searching by copy columns.
	 */
	private static String[] pegaCodigoRequisicaoCopiada(Statement st, String xml) throws SQLException {
		
		String campos = "";
		String root = StringUtil.rootXML(xml);
		
		if (!Funcoes.textoVazio(root) && !Funcoes.textoVazio(campos = StringUtil.getValor(xml, root))) {

			String[] valores = StringUtil.getValores(campos, "campo");
			String campo;
			int tipo;
			String valor;
			StringBuilder buf = new StringBuilder("select fil_codcopia, req_codcopia from requisicao ");
			for (String s: valores) {

				if (StringUtil.getValor(s, "chave").equals("1")) {
					
					campo = StringUtil.getValor(s, "nome");
					tipo = Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0;
					valor = StringUtil.getValor(s, "valor");
					// SE FOR FIL_CODIGO OU REQ_CODIGO
					if (campo.equals("fil_codigo") || campo.equals("req_codigo")) {

						if (buf.indexOf("where") > 0)
							buf.append(" and ");
						else
							buf.append(" where ");

						buf.append(campo);
						buf.append(" = ");
						buf.append(checkTipo(valor, tipo));

					}
					
				}
				
			}

			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (rs.next()) {

				if (DBUtil.campoNull(rs.getString("req_codcopia")))
					return null;
				
				return new String[] {rs.getString("fil_codcopia"), rs.getString("req_codcopia")};

			}
			
			return null;
		
		}
		
		return null;
		
		
	}

	/**
	 * Only raises the flag; the thread finishes its current pass and sleep before run returns.
	 */
	public void parar(){

		this.parar = true;
		
	}

	/**
	 * Reports whether a non-empty batch is being processed right now.
	 */
	public boolean exportando() {
		
		return exportando;
		
	}

	/**
	 * Queues web-base records for a requisicao or examerequisicao change, but only when the filial
	 * has a fil_baseweb code in filiais_postocoleta. Requisitions are read by the XML's
	 * req_codcopia. Exams are read through the copy found by getCodigoRequisicaoCopia, and their
	 * laudo, text result and images are rebuilt from the database. st runs the queries and the
	 * queueing, while st2 and st3 go to helpers that query as well.
	 */
	private void exportaWeb(Statement st, Statement st2, Statement st3, int filial, String xml, String operacao) throws Exception {

		// Verificar se a filial possui base web
		String codigoBase = "";
		ResultSet rs;
		StringBuilder buf = new StringBuilder("select fil_baseweb from filiais_postocoleta where fil_codigo = ");
		buf.append(filial);
		rs = Conexao.executeQuery(st, buf.toString());
		if (rs.next() && !DBUtil.campoNull(rs.getString("fil_baseweb")) && !Funcoes.textoVazio(rs.getString("fil_baseweb"))) {
			
			codigoBase = rs.getString("fil_baseweb");
			
			// Apenas as tabelas requisicao e examerequisicao são enviadas para a web
			String root = StringUtil.rootXML(xml);
			if (!root.toUpperCase().equals("REQUISICAO") && !root.toUpperCase().equals("EXAMEREQUISICAO")) {
				
				return;
				
			}

			String[] codigo = pegaCodigoCopia(xml);
			// Read once per call; when true, the laudo and text result are left out of the exam
			// record, so their value slots keep "".
			boolean resultadoPdf = ExportaWeb.isGerarPdfResultado(st, String.valueOf(filial));

			if (root.toUpperCase().equals("REQUISICAO")) {
				
				// The web record is keyed by the XML's req_codcopia, so an XML without numeric
				// copy codes sends nothing.
				if (codigo==null || !Funcoes.isNumeric(codigo[1]))
					return;
				
				buf.delete(0, buf.length());
				buf.append("select a.req_data, a.req_hora, b.des_descricao, c.col_descricao, a.des_codigo, ");
				buf.append("a.con_codigo, a.req_idade, a.req_anomes, d.pac_datanasc, a.req_senhaweb, a.ent_codigo, ");
				buf.append("a.pac_codigo, a.req_totpago,  a.req_total, a.med_crm, a.med_uf, a.med_conselho ");
				buf.append("from requisicao a ");
				buf.append("left join destino b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
				buf.append("left join coletas c on a.fil_codigo = c.fil_codigo and a.col_codigo = c.col_codigo ");
				buf.append("left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo ");
				buf.append("where a.fil_codigo = ");
				buf.append(filial);
				buf.append(" and a.req_codigo = ");
				buf.append(codigo[1]);

				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {

					// REQUISICAO
					// Montar comando para tabela requisição da base web
					String[] comandoRequisicao = new String [] {"codigoBase", codigoBase, "codigoRequisicao", IntegracaoUtil.formataCodigoRequisicao(String.valueOf(filial), codigo[1], st2), "dataRequisicao", Funcoes.formataData(rs.getDate("req_data")), 
							                                    "horaRequisicao", rs.getString("req_hora"), "destinoRequisicao", rs.getString("des_descricao"), "coletaRequisicao", rs.getString("col_descricao"), 
																"codigoConvenioRequisicao", rs.getString("con_codigo"), "idadeRequisicao", rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")), 
																"dataNascimentoRequisicao", !DBUtil.campoNull(rs.getString("pac_datanasc")) ? Funcoes.formataData(rs.getDate("pac_datanasc")) : "", "senhaRequisicao", rs.getString("req_senhaweb"), 
																"conselhoMedicoRequisicao", rs.getString("med_conselho"), "crmMedicoRequisicao", rs.getString("med_crm"), "ufMedicoRequisicao", rs.getString("med_uf"), 
																"valorPagoRequisicao", Funcoes.limpaDecimal(rs.getString("req_totpago")), "valorRequisicao", Funcoes.limpaDecimal(rs.getString("req_total")), "codigoPacienteRequisicao", 
																rs.getString("pac_codigo"), "codigoDestinoRequisicao", rs.getString("des_codigo"), "entidadeRequisicao", DBUtil.campoNull(rs.getString("ent_codigo")) ? "null" : rs.getString("ent_codigo")};
							
					DBUtil.insereExportaWeb(String.valueOf(filial), st, "requisicao", operacao.equals("I") ? "I" : operacao.equals("E")? "D":"A", comandoRequisicao);
					
				}
				
			}
			else if (root.toUpperCase().equals("EXAMEREQUISICAO")){

				// The copy requisition code is looked up in the database, not read from the XML,
				// and a missing or non-numeric requisition or material code ends the export.
				String req = getCodigoRequisicaoCopia(st, String.valueOf(filial), xml);
				
				String codExame = pegaValorCampoXML("examerequisicao", "exa_codigo", xml);
				String codMaterial = pegaValorCampoXML("examerequisicao", "mco_codigo", xml);
				if (req==null || Funcoes.textoVazio(req) || codExame == null || Funcoes.textoVazio(codExame) || 
						codMaterial == null || Funcoes.textoVazio(codMaterial) || !Funcoes.isNumeric(req) || !Funcoes.isNumeric(codMaterial))
					return;
				
				// Buscar os dados do exame da requisição para enviar para a web
				buf.delete(0, buf.length());
				buf.append("select a.exa_codigo, a.mco_codigo, b.mco_descricao, a.exr_situacao, a.exr_dataassina, a.usr_codassina, ");
				buf.append("c.usr_nome, pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, ");
				buf.append("a.exr_datamaterial, a.met_codigo, r.con_codigo, r.des_codigo, r.req_anomes, r.req_idade ");
				buf.append("from examerequisicao a ");
				buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
				buf.append("left join usuario c on a.usr_codassina = c.usr_codigo ");
				buf.append("left join requisicao r on a.fil_codigo = r.fil_codigo and a.req_codigo = r.req_codigo ");
				buf.append("where a.fil_codigo = ");
				buf.append(filial);
				buf.append(" and a.req_codigo = ");
				buf.append(req);
				buf.append(" and a.exa_codigo = ").append(StringUtil.textoDBEscape(codExame));
				buf.append(" and a.mco_codigo = ").append(codMaterial);

				rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {

					// EXAME_REQUISICAO
					// Montar comando para tabela requisicaoexame da base web
					String exame = rs.getString("exa_codigo");
					String material = rs.getString("mco_codigo");
					// Name/value pairs: even indexes hold names and odd ones hold values, so index
					// 25 is the value of resultadoExameRequisicao and index 29 that of
					// resultadoTextoExameRequisicao.
					String[] comandoExameRequisicao = new String []{
							"codigoBase", codigoBase,
							"codigoRequisicao", IntegracaoUtil.formataCodigoRequisicao(String.valueOf(filial), req, st2),
							"codigoExameRequisicao", exame,
							"materialExameRequisicao", material,
							"descricaoMaterialExameRequisicao", rs.getString("mco_descricao"),
							"dataColetaExameRequisicao", !DBUtil.campoNull(rs.getString("exr_datamaterial")) ? Funcoes.formataData("dd/MM/yyyy", rs.getDate("exr_datamaterial")) : "",
							"horaColetaExameRequisicao", !DBUtil.campoNull(rs.getString("exr_datamaterial")) ? Funcoes.formataHora(rs.getTimestamp("exr_datamaterial"), false) : "",
							"paginaExameRequisicao", "null",
							"ordemExameRequisicao", "null",
							"situacaoExameRequisicao", rs.getString("exr_situacao"),
							"assinaturaExameRequisicao", !DBUtil.campoNull(rs.getString("exr_dataassina")) ?  rs.getString("usr_codassina") : "",
							"nomeAssinaturaExameRequisicao", !DBUtil.campoNull(rs.getString("exr_dataassina")) ?  rs.getString("usr_nome") : "",
							"resultadoExameRequisicao", "",
							"dataEnvioExameRequisicao", "current_timestamp",
							"resultadoTextoExameRequisicao", "",
							null, null};

					// Gerar o resultado para a web
					String resultadoXML = rs.getString("exr_resultado");
					String resultado = "";
					Map<Integer, String> imagens = null;
					Map map = null;
					if (!Funcoes.textoVazio(resultadoXML)) {
						
						// The returned map is read for two entries: laudo, used as the result
						// text, and imagens, used below as a map from image code to image data.
						map = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, String.valueOf(filial), req, rs.getString("exa_codigo"), rs.getString("mco_codigo"), resultadoXML, false);
						resultado = map != null && map.get("laudo") != null ? (String) map.get("laudo") : "";
						
					}
					// Se for gerado PDF não grava no campo, senão, grava o laudo
					if (!resultadoPdf)
						comandoExameRequisicao[25] = resultado;
					
					// Pegar Resultado Texto 
					String resultadoTexto = ResultadosUtil.geraResultadoTextoParaWeb(st, String.valueOf(filial), rs.getString("con_codigo"), rs.getString("des_codigo"), rs.getInt("req_idade"), rs.getString("req_anomes"), exame, Integer.valueOf(material), rs.getString("met_codigo"), resultadoXML);
					if (!resultadoPdf)
						comandoExameRequisicao[29] = resultadoTexto;
					
					DBUtil.insereExportaWeb(String.valueOf(filial), st, "requisicaoexame", operacao.equals("I") ? "I" : operacao.equals("E")? "D":"A", true, comandoExameRequisicao);
					
					// Excluir as imagens do exame na base web
					String[] comandoExcluiImagens = new String[] {
							"codigoBase", codigoBase,
							"codigoRequisicao", IntegracaoUtil.formataCodigoRequisicao(String.valueOf(filial), req, st2),
							"codigoExameRequisicao", exame,
							"materialExameRequisicao", material
					};
					DBUtil.insereExportaWeb(String.valueOf(filial), st, "requisicaoexameimagem", "D", comandoExcluiImagens);
					
					// Inserir imagem - Se existir imagem no resultado
					if (map!=null) {
						
						imagens = (Map) map.get("imagens");
						if (!imagens.isEmpty()) {
						
							String codigoImagem = "";
							String imagem = "";
							// Reused for every image: the odd slots 1 to 11 are overwritten in
							// each iteration before insereExportaWeb is called.
							String[] comandoInserirImagens = new String[] {
									"codigoBase", "",
									"codigoRequisicao", "",
									"codigoExameRequisicao", "",
									"materialExameRequisicao", "",
									"codigoImagemExame", "",
									"imagemExame", ""
							};

							for (Integer chave: imagens.keySet()) {

								codigoImagem = chave.toString();
								imagem = imagens.get(chave);
								comandoInserirImagens[1] = codigoBase;
								comandoInserirImagens[3] = IntegracaoUtil.formataCodigoRequisicao(String.valueOf(filial), req, st);
								comandoInserirImagens[5] = exame;
								comandoInserirImagens[7] = material;
								comandoInserirImagens[9] = codigoImagem;
								comandoInserirImagens[11] = imagem;

								DBUtil.insereExportaWeb(String.valueOf(filial), st, "requisicaoexameimagem", "I", false, comandoInserirImagens);
								
							}
							
						}
						
					}
					
					// After the exam records, ExportaWeb refreshes the page and order data of the
					// requisition's exams. Util then records an exclusion for E, and for any other
					// operation calls gravaAlteracaoExameRequisicaoParaApoio.
					ExportaWeb.atualizaPaginaOrdemExameWeb(st, String.valueOf(filial), req, codigoBase);
					
					if (operacao.equals("E")) {
						
						Util.gravaExclusaoExameRequisicao(st, String.valueOf(filial), req, exame, material);
						
					}
					else {
						
						Util.gravaAlteracaoExameRequisicaoParaApoio(st, String.valueOf(filial), req, exame, material);
						
					}
					
				}

			}

		}
		
	}
	
}
