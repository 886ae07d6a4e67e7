/*
 * Turns a template and the rows of a table into thermal-printer label text, then prints it, logs a
 * copy to the database, or both. gerarEtiquetas loads each row's column names and values into the
 * shared interpreter, then fills an optional header, a label per row and an optional summary by
 * resolving each bracketed expression. The imprimirDireto overloads send the text to the print
 * service and roll the connection back through the anular callback if any step fails. setDados
 * must be called before generating, or the result is an empty string.
 */
package evtevex.util.impressao.termica;

import evtevex.comum.Conexao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.expressao.parser.Interpretador;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.swing.table.TableModel;

public class ImpressaoTermica{
	private Interpretador inter = new Interpretador();
	private TableModel tabela;
	private PrintService service;
		
	public ImpressaoTermica(){
	}
	
	/**
	 * A missing printer is reported only outside web collection, where no job is printed anyway.
	 */
	public ImpressaoTermica(String nomeImpressora, boolean isColetaWeb){
		service = Funcoes.localizarImpressora(nomeImpressora);
		if (!isColetaWeb && service == null)
			ErrorLogger.mostraMensagem(null, "ImpressaoTermica: a impressora " + nomeImpressora + " não foi localizada", null);
	}
	
	public String gerarEtiquetas(String doc){		
		StringBuilder bui = new StringBuilder();
		if (!tabelaIsNull()){
			String etiqueta = "";
			String sumario = "";
			String cabecalho = "";
			String tmp = StringUtil.getValor(doc, "documento");
			etiqueta = doc;	
			// An empty "documento" section means the whole input is used as the label, with no
			// header or summary.
			if (!possuiDocumento(tmp)){
				etiqueta = StringUtil.getValor(tmp, "etiqueta");
				sumario = StringUtil.getValor(tmp, "sumario");
				cabecalho = StringUtil.getValor(tmp, "cabecalho");
			}
			for (int i = 0; i < tabela.getRowCount(); i++){
				// The interpreter's fields are replaced on each row, so every bracketed expression
				// below resolves against row i only.
				inter.setCampos(getCampos(i));	
				if (possuiCabelho(i, cabecalho))
					bui.append(tratarDocumento(cabecalho)).append("\n");
				bui.append(tratarDocumento(etiqueta));	
				bui.append('\n');
				if (possuiSumario(i, sumario))
					bui.append(tratarDocumento(sumario)).append("\n");
			}
		}
		return bui.toString();
	}

	/**
	 * Only the last row gets the summary, and only when it holds non-blank text.
	 */
	private boolean possuiSumario(int i, String sumario) {
		return i == (tabela.getRowCount() - 1) && sumario.trim().length() > 0;
	}

	private boolean possuiDocumento(String tmp) {
		return tmp.length() == 0;
	}
	
	private boolean tabelaIsNull(){
		return this.tabela == null;
	}
	
	/**
	 * Only row 0 gets the header, so it appears once above all labels.
	 */
	private boolean possuiCabelho(int i, String cabecalho) {
		return i == 0 && !Funcoes.textoVazio(cabecalho) && cabecalho.trim().length() > 0;
	}

	public void imprimirDireto(String doc){	
		// Defaults: log a copy, use the shared statement, print for real, and turn archive or
		// rollback failures into a false result instead of an exception.
		imprimirDireto(doc, true, 
					   Conexao.getStatement(), 
					   false, 
					   () -> {
	                          try {
	                             Conexao.arquivaSQL();
	                             return true;
	                          } catch (Exception e) { return false; }		   
						   },
					   () -> {
	                          try {
	                             Conexao.anulaSQL();
	                             return true;
	                          } catch (Exception e) { return false; }		   
		                      });
	}
	
	public byte[] imprimirDireto(String doc, boolean executarLogCopia, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular){
		return ImpressaoTermica.imprimirDireto(service, doc, executarLogCopia, st, isColetaWeb, arquivar, anular);
	}
	
	public static byte[] imprimirDireto(PrintService service, String doc, boolean executarLogCopia){	
		return imprimirDireto(service, doc, executarLogCopia,
									   Conexao.getStatement(), 
									   false,
									   () -> {
									          try {
											      Conexao.arquivaSQL();
											      return true;
									          } catch (Exception e) { return false; }
		                                	   },
									   () -> {
									          try {
											      Conexao.anulaSQL();
											      return true;
									          } catch (Exception e) { return false; }
									   });
	}
	
	public static byte[] imprimirDireto(PrintService service, String doc, boolean executarLogCopia, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular){
		// Stays empty unless a service exists (or web collection is on) and doc is non-null; once
		// assigned, it is returned even if a later step fails.
		byte[] bytes = new byte[0];
		if ((service != null || isColetaWeb) && doc != null){
			try{
			   // getBytes() with no argument encodes in the platform default charset after accents
			   // are removed.
			   bytes = StringUtil.removerAcentos(doc).getBytes();
	           Doc docTmp = new SimpleDoc(bytes, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
	           if (executarLogCopia){
	              // The log stores the original text, accents included, with the branch fixed at
	              // 1.
	              try (PreparedStatement ps = st.getConnection().prepareStatement("insert into logcopia(log_data, log_filial, log_operacao) values (current_timestamp, 1, ?)")){
	                 ps.setString(1, doc);
	                 ps.execute();
	              }
	              // The callback's boolean result is ignored; only a thrown exception reaches the
	              // rollback below.
	              arquivar.call();
	           }
	           if (!isColetaWeb)
	              service.createPrintJob().print(docTmp, null);
	  	    } catch(Exception e){			
	  	    	 try{
	  	    	    // Failures of the rollback itself are swallowed so the original error is still
	  	    	    // shown.
	  	    	    anular.call();
	        	 }
	  	    	 catch(Exception e1){}
	  	    	 ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoTermica: 81");
  	        }
		}
		return bytes;
	}
	
	public void imprimir(String doc){
		imprimir(doc, Conexao.getStatement(), false, 
				 () -> {
				        try {
	                       Conexao.arquivaSQL();
	                       return true;
                        } catch (Exception e) { return false; }
				 }, 
				 () -> {
				        try {
	                       Conexao.anulaSQL();
	                       return true;
                        } catch (Exception e) { return false; }
				 });
	}
	
	public byte[] imprimir(String doc, Statement st, boolean isColetaWeb, Callable<Boolean> arquivar, Callable<Boolean> anular){
	   // Labels are always logged here, because executarLogCopia is passed as true.
	   return imprimirDireto(gerarEtiquetas(doc), true, st, isColetaWeb, arquivar, anular);
	}
	
	public void setDados(TableModel tabela){
		this.tabela = tabela;
	}

	// Substitui cada expressão entre colchetes pelo valor resolvido pelo interpretador
	private String tratarDocumento(String doc){
		if (doc != null && doc.length() > 0){
			try{
				StringBuffer buf = new StringBuffer();
				int fromIndex = 0;
				int posAbre = doc.indexOf("[", fromIndex);
				int posFecha = doc.indexOf("]", fromIndex);
				// The loop stops when no '[' remains or the next ']' comes before it; for "a]b[c]"
				// it never runs and the text is returned unchanged.
				while (posAbre > -1 && posAbre < posFecha){
					buf.append(doc.substring(fromIndex, posAbre));
					// For "A[x]B": posAbre 1 and posFecha 3 append "A" and the value of "x",
					// fromIndex becomes 4 and "B" is appended after the loop. A null result
					// becomes empty text through notNull.
					buf.append(StringUtil.notNull(inter.resolver(doc.substring(posAbre + "[".length(), posFecha))));
					fromIndex = posFecha + "]".length();
					posAbre  = doc.indexOf("[", fromIndex);
					posFecha = doc.indexOf("]", fromIndex);
				}
				return buf.append(doc.substring(fromIndex, doc.length())).toString();
			}
			catch (Exception e){
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), " ImpressaoTermica: 128");
			}			
		}
		return "";
	}
	
	/**
	 * Builds alternating name and value pairs, so two columns give [name0, value0, name1, value1];
	 * a row out of range gives an empty array.
	 */
	private Object[] getCampos(int linha){
		ArrayList campos = new ArrayList();
		if (linha >= 0 && linha < tabela.getRowCount()){					
			for (int i = 0; i < tabela.getColumnCount(); i++){
				campos.add(tabela.getColumnName(i));
				campos.add(tabela.getValueAt(linha, i));
			}
		}
		return campos.toArray();
	}
				
}
