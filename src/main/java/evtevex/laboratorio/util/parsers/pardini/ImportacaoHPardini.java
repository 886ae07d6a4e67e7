/*
 * Lets the user import an external laboratory's exam table and result-field models into the local
 * database, either from XML files on disk or from the integration web service, with downloads
 * written to a per-laboratory folder under the user's home directory. The constructors load the
 * laboratory's key-value configuration and description from the labexterno table, then add extra
 * buttons and a popup menu to the inherited button panel. Button clicks are dispatched in
 * actionPerformed; the slow imports run on background threads and report progress in the inherited
 * information area and progress bar. The arquivoExames field carries a downloaded file into the
 * next importarArquivo call.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.AbstractImportadorLabExterno;
import evtevex.laboratorio.util.parsers.AbstractIntegracaoProtocolo;
import evtevex.laboratorio.util.parsers.FabricaIntegracaoLabExterno;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.RetornoImportacaoCadastroModelos;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardiniException;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDadosException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JOptionPane;

/**
 * Receives its own button and menu clicks as their listener and passes any other action to the
 * superclass.
 */
public class ImportacaoHPardini extends AbstractImportadorLabExterno {
	
	/**
	 * Fixed address of the exam table file fetched by baixarArquivoExames; its path also supplies
	 * the default name of the saved file.
	 */
	public static final String LINK_SITE_ARQUIVO_HERMES_PARDINI = "https://www.hermespardini.com.br/cal/tabexalhpV3.xml";
	
	/**
	 * Created with this panel as listener, so clicks arrive in actionPerformed; it is added to the
	 * panel by adicionarBotoes, while the download button is added only when the configuration
	 * enables it.
	 */
	private JButton buttonImportarCamposResultado = ComponenteFactory.novoJButton("Importar Campos", 'R', this);
	private JButton buttonBaixarArquivoExamesWeb  = ComponenteFactory.novoJButton("Download arquivo de exames", 'B', this);
	
	/**
	 * A file that is waiting to be imported, set after a successful download and cleared when an
	 * import finishes or fails, so the next import asks for a file again.
	 */
	private File arquivoExames = null;
	/**
	 * Key-value configuration text read with StringUtil.getValor and getBoolean, using keys such
	 * as codigoProtocolo, senhaWeb and enviarEtiquetaHpDirect.
	 */
	public String configuracoes = null;
	
	private JButton buttonImportarWS   = ComponenteFactory.novoJButton("Webservice \u25BC", this);
	private JMenuItem itemTodosExamesWS  = ComponenteFactory.novoJMenuItem("Todos", this);
	private JMenuItem itemAtualizadosExamesWS = ComponenteFactory.novoJMenuItem("Atualizados", this);
	private JMenu menuExamesWS = new JMenu("Exames");

	private JMenuItem itemTodosModelosWS  = ComponenteFactory.novoJMenuItem("Todos", this);
	private JMenuItem itemAtualizadosModelosWS = ComponenteFactory.novoJMenuItem("Atualizados", this);
	private JMenu menuModelosWS = new JMenu("Campos");
	private JPopupMenu popup = new JPopupMenu();
	
	/**
	 * Web-service client from the factory; when it is null, the web-service button and menu are
	 * never added and both WS import methods return at once.
	 */
	private AbstractIntegracaoProtocolo integrador;
	
	/**
	 * Key of the labexterno row, used together with Variaveis.filialPadrao in every query and
	 * passed to the parsers.
	 */
	private int codigoLabExterno = -1;
	private String descricaoLabExterno = "";
	
	
	/** Creates a new instance of ImportacaoHPardini */
	public ImportacaoHPardini(int codigoLabExterno, String configuracoes)	{
		super("Importação de Exames", "Importação de exames do Lab. H. Pardini a partir de arquivo XML", codigoLabExterno, Protocolo.HPardini);
		// This assignment is overwritten by configurar, which reloads the configuration from the
		// database when the given text is empty.
		this.configuracoes = configuracoes;
		this.codigoLabExterno = codigoLabExterno;
		configurar(configuracoes);
		this.descricaoLabExterno = buscaDescricaoLabExterno(this.codigoLabExterno) ;
	}
	
	/**
	 * Reads the configuration from the database itself; configurar may query again if that text
	 * comes back empty.
	 */
	public ImportacaoHPardini(int codigoLabExterno)	{
		super("Importação de Exames", "Importação de exames do Lab. H. Pardini a partir de arquivo XML", codigoLabExterno, Protocolo.HPardini);
		this.codigoLabExterno = codigoLabExterno;
		configurar( buscaConfiguracoesLabExternp(codigoLabExterno) );
		this.descricaoLabExterno = buscaDescricaoLabExterno(this.codigoLabExterno) ;
	}

	/**
	 * Must run after codigoLabExterno is set, because an empty configuration is reloaded by that
	 * key.
	 */
	private void configurar( String configuracoes ) {
		if(  Funcoes.textoVazio( configuracoes ) ) {
			configuracoes = verificaUtilizaHPDirect( this.codigoLabExterno );
		}
		this.configuracoes = configuracoes;
		// The download button is only offered when the configuration flag is true; a missing key
		// or an empty configuration leaves it out.
		boolean isUtilizarHPDirect =  StringUtil.getBoolean(configuracoes, "enviarEtiquetaHpDirect");		
		if (isUtilizarHPDirect) {
			// Later inserts at indices 1 and 0 in adicionarBotoes shift this button to the right,
			// so the order of these add calls decides the final layout.
			getPanelBotoes().add(buttonBaixarArquivoExamesWeb, 2);
		}
		// Created before adicionarBotoes, which checks it to decide whether the web-service
		// controls appear.
		integrador = FabricaIntegracaoLabExterno.novaIntegracaoLabExterno(Protocolo.HPardini);
		adicionarBotoes();
	}
	
	private void adicionarBotoes() {
		getButtonImportar().setText("Importar Exames");
		// The result-field import button is added even without a web-service client, because it
		// reads from a local file.
		getPanelBotoes().add(buttonImportarCamposResultado, 1);
		if ( null != integrador ) {
			getPanelBotoes().add(buttonImportarWS, 0);
			popup.add(menuExamesWS);
			popup.add(menuModelosWS);
			menuExamesWS.add(itemAtualizadosExamesWS);
			menuExamesWS.add(itemTodosExamesWS);
			menuModelosWS.add(itemAtualizadosModelosWS);
			menuModelosWS.add(itemTodosModelosWS);
		}
	}
	
	private String verificaUtilizaHPDirect( int codigoLabExterno ){
		return buscaConfiguracoesLabExternp( codigoLabExterno) ;		
	}
	
	/**
	 * Returns the lae_configuracao value for the default branch and the given laboratory, or an
	 * empty string when there is no row, no statement, or the query fails; failures are shown to
	 * the user and the statement is closed in finally.
	 */
	private String buscaConfiguracoesLabExternp( int codigoLabExterno ){
		
		Statement st = Conexao.getStatement();
		String configuracao = "";
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder();
				bui.append("select lae_configuracao ");
				bui.append("from labexterno ");
				bui.append("where fil_codigo = ").append(Variaveis.filialPadrao);
				bui.append("  and lae_codigo = ").append(codigoLabExterno );

				ResultSet res = Conexao.executeQuery(st, bui.toString());
				if (res.next()) {
					configuracao = res.getString("lae_configuracao");
				}
				res.close();
				
			}catch (Exception e) {
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível obter as configurações do laboratório externo." + e.getMessage(), e.getStackTrace());
			}finally{
				Conexao.fecharStatement(st);
			}
		}
		return configuracao ;	
	}

	public static long getModuloAcesso() {
		return 904000101L;
	}

	/**
	 * Dispatches on the event source. Imports that may take long run on named threads, so the
	 * window stays responsive, and they write their progress to the information area.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == buttonImportarCamposResultado) {
			// Buttons are disabled here and enabled again by importarCamposResultado on each of
			// its exit paths.
			habilitarBotoes(false);
			(new Thread("Thread de Importação de Campos de Resultados") {
				@Override
				public void run() {
					importarCamposResultado();
				}
			}).start();
		} else if (e.getSource() == buttonBaixarArquivoExamesWeb) {
			// Cleared so that only a successful download sets a new file for importarArquivo to
			// pick up.
			arquivoExames = null;
			baixarArquivoExames();
		} else if (e.getSource() == buttonImportarWS) {
			Dimension dim = popup.getPreferredSize();
			// Places the popup just above the button: the y position is the button's top minus the
			// popup's preferred height minus one pixel.
			popup.show(this.buttonImportarWS.getParent(), this.buttonImportarWS.getX(), this.buttonImportarWS.getY() - dim.height - 1);
		} else if (e.getSource() == itemAtualizadosExamesWS || e.getSource() == itemTodosExamesWS) {
			new Thread("ImportacaoWS") {
			    @Override
			    public void run() {
				try {
				    importarTabelaExamesWS(e.getSource() == itemTodosExamesWS);
				} catch (Exception e) {
				    getTextAreaInformacoes().append("Não foi possível importar a listagem de exames ("+e.getMessage()+")");
				}
			    }
			}.start();
		} else if (e.getSource() == itemAtualizadosModelosWS || e.getSource() == itemTodosModelosWS) {
			new Thread("ImportacaoModeloWS") {
			    @Override
			    public void run() {
				try {
				    importarModelosWS(e.getSource() == itemTodosModelosWS);
				} catch (Exception e) {
				    getTextAreaInformacoes().append("Não foi possível importar a listagem de modelos ("+e.getMessage()+")");
				}
			    }
			}.start();
			
		} else {
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Fetches the exam table from the web service, wraps it in a TABELA envelope, saves a copy to
	 * disk and imports it. The access code and password come from the configuration; without both,
	 * only a warning is shown.
	 */
	private void importarTabelaExamesWS(boolean todos) throws IOException, Exception {
	    if (null == integrador) {
		return;
	    }
	    boolean continuar = true;
	    String codigoLCEvtevex = StringUtil.getValor(this.configuracoes, "codigoProtocolo");
	    String senhaEvtevex = StringUtil.getValor(this.configuracoes, "senhaWeb");
	    if (!temCodigoSenhaAcesso(codigoLCEvtevex, senhaEvtevex)) {
		Funcoes.mensagem(this, "Não é possível solicitar os dados para o laboratório de apoio.\nVerifique a configuração de código de senha do laboratório de apoio", Funcoes.MENSAGEM_AVISO);
		return;
	    }
	    RetornoImportacaoCadastroModelos importados; 
	    // Incremental mode: the user picks a date; cancelling the dialog or failing to get it does
	    // nothing.
	    if (!todos) {
		SolicitarData sd = SolicitarData.getInstancia(this.getTopLevelAncestor());
		if ( null != sd) {
		    //pede data
		    sd.setVisible(true);
		    if (sd.getOK()) {
			// The chosen date is parsed as dd/MM/yyyy and sent together with the true flag, which
			// selects the since-date query.
			importados = this.integrador.importarCadastrosExames(this.getTextAreaInformacoes(), 
				codigoLCEvtevex, senhaEvtevex, true, Funcoes.stringToDate("dd/MM/yyyy", sd.getDataPesquisa()));
			if (null != importados && importados.getQuantidade()>0 && !importados.isErro()) {
			    this.getTextAreaInformacoes().append("\nIniciando importação de exames atualizados desde "+sd.getDataPesquisa());
			    esperar(20);
			    // Each returned fragment gets its own envelope, its own saved file and its own
			    // import run, each with the incremental flag set to true.
			    for (String ex : importados.getRetorno()) {
				String x = formatarXMLTabela(ex);
				gravarArquivoTabelaV2(x);	
				ParserImportacaoHPardini.importarExamesHPardini(x, this.codigoLabExterno, this.progress, Variaveis.filialPadrao, true);																							
			    }
			    this.getTextAreaInformacoes().append("\nImportação de "+importados.getQuantidade()+" exame(s) finalizada"); 
			} else if (importados.isErro()) {
			    this.getTextAreaInformacoes().append("\nOcorreu algo inesperado ao processar a importação dos cadastros, mensagem apresentada:\n"+importados.getMensagem());
			} else {
				this.getTextAreaInformacoes().append("\nNão foi localizado nenhum exame para importação");
			}
		    }
		}
	    } else {
		// Full mode: no date, and the fragments are joined with newlines into one document that is
		// saved and imported once.
		importados = this.integrador.importarCadastrosExames(this.getTextAreaInformacoes(), codigoLCEvtevex, senhaEvtevex, false, null);
		if (null != importados && importados.getQuantidade()>0 && !importados.isErro()) {
		    this.getTextAreaInformacoes().append("\nIniciando importação de exames");
		    esperar(10);
		    StringBuilder buf = new StringBuilder();
		    for (String ex : importados.getRetorno()) {
			buf.append(ex).append("\n");
		    }
		    String x = formatarXMLTabela(buf.toString());
		    gravarArquivoTabelaV2(x);
		    System.gc();
		    if (! this.progress.isVisible()) {
			this.progress.setValue(0);
			this.progress.setVisible(true);
		    }
		    this.repaint();
		    // Only the full import uses the returned set of exams removed by the parser; it is
		    // shown as a table when it is not empty.
		    Set<ExameHPardini> excluidos = ParserImportacaoHPardini.importarExamesHPardini(x, this.codigoLabExterno, this.progress, Variaveis.filialPadrao, false);																							

		    this.progress.setVisible(false);
		    this.getTextAreaInformacoes().append("\nImportação finalizada");
		    esperar(10);
		    if (excluidos.size() > 0){
			this.getTextAreaInformacoes().append(montarTabelaExcluidos(excluidos));				
		    }
		} else if (importados.isErro()) {
		    this.getTextAreaInformacoes().append("\nOcorreu algo inesperado ao processar a importação dos cadastros, mensagem apresentada:\n"+importados.getMensagem());
		} else {
		    this.getTextAreaInformacoes().append("\nNão foi localizado nenhum exame para importação");
		}					
	    }
	}
	
	/**
	 * Fetches result-field models from the web service and sends each envelope to
	 * importarCamposResultadoWS. It also needs the configured code and password, plus a
	 * reference-value type chosen by the user.
	 */
	private void importarModelosWS(boolean todos) throws IOException, Exception {
	    if (null == integrador) {
		return;
	    }
	    boolean continuar = true;
	    String codigoLCEvtevex = StringUtil.getValor(this.configuracoes, "codigoProtocolo");
	    String senhaEvtevex = StringUtil.getValor(this.configuracoes, "senhaWeb");
	    if (!temCodigoSenhaAcesso(codigoLCEvtevex, senhaEvtevex)) {
		Funcoes.mensagem(this, "Não é possível solicitar os modelos para o laboratório de apoio.\nVerifique a configuração de código de senha do laboratório de apoio", Funcoes.MENSAGEM_AVISO);
		return;
	    }
	    RetornoImportacaoCadastroModelos importados; 
	    int referencia = -1;
	    if (!todos) {
		SolicitarData sd = SolicitarData.getInstancia(this.getTopLevelAncestor());
		if ( null != sd) {
		    //pede data
		    sd.setVisible(true);
		    // The type dialog opens only after the date dialog is confirmed, because of the
		    // short-circuit; a result of -1 means it was cancelled and nothing is requested.
		    if (sd.getOK() && (referencia = pedirTipoReferencia() ) > -1) {
		    	importados = this.integrador.importarModelosExames(this.getTextAreaInformacoes(), 
				codigoLCEvtevex, senhaEvtevex, true, Funcoes.stringToDate("dd/MM/yyyy", sd.getDataPesquisa()), String.valueOf(referencia));
			if (null != importados && importados.getQuantidade()>0 && !importados.isErro()) {
			    this.getTextAreaInformacoes().append("\nIniciando importação de modelos atualizados desde "+sd.getDataPesquisa());
			    esperar(20);
			    for (String ex : importados.getRetorno()) {
				String x = formatarXMLModelo(ex);
				gravarArquivoModelo(x);
				importarCamposResultadoWS(x);
			    }
			    this.getTextAreaInformacoes().append("\nImportação de "+importados.getQuantidade()+" modelos(s) finalizada"); 
			} else if (importados.isErro()) {
			    this.getTextAreaInformacoes().append("\nOcorreu algo inesperado ao processar a importação dos modelos, mensagem apresentada:\n"+importados.getMensagem());
			} else {
				this.getTextAreaInformacoes().append("\nNão foi localizado nenhum modelo para importação");
			}
		    }
		}
	    } else {
		// Full mode asks only for the reference type, and all fragments are joined into one
		// Resultados envelope, as in the exam import.
		referencia = pedirTipoReferencia();
		if ( referencia > -1 ) {
			importados = this.integrador.importarModelosExames(this.getTextAreaInformacoes(), codigoLCEvtevex, senhaEvtevex, false, null, String.valueOf(referencia));
			if (null != importados && importados.getQuantidade()>0 && !importados.isErro()) {
			    this.getTextAreaInformacoes().append("\nIniciando importação de modelos");
			    esperar(10);
			    StringBuilder buf = new StringBuilder();
			    for (String ex : importados.getRetorno()) {
				buf.append(ex).append("\n");
			    }
			    String x = formatarXMLModelo(buf.toString());
			    gravarArquivoModelo(x);
			    importarCamposResultadoWS(x);
			} else if (importados.isErro()) {
			    this.getTextAreaInformacoes().append("\nOcorreu algo inesperado ao processar a importação dos modelos, mensagem apresentada:\n"+importados.getMensagem());
			} else {
			    this.getTextAreaInformacoes().append("\nNão foi localizado nenhum modelo para importação");
			}
		}
	    }
	    
	}

	/**
	 * Returns the reference type chosen in the dialog, or -1 when the dialog is unavailable or
	 * cancelled; callers treat any negative value as a cancel.
	 */
	private int pedirTipoReferencia() {
		int retorno = -1;
		SolicitarTipoValorReferencia sd = SolicitarTipoValorReferencia.getInstancia( this.getTopLevelAncestor());
		if ( null != sd) {
		    //pede tipo referência
		    sd.setVisible(true);
		    if (sd.getOK()) {
		    	retorno = sd.getTipoReferencia();
			}
		}
		return retorno;
	}
	
	/**
	 * Builds a text table of the exam and material codes of removed exams. Column widths 17 and 16
	 * match the dash counts in the border lines, so the rows line up.
	 */
	private String montarTabelaExcluidos(final Set<ExameHPardini> excluidos) {
	  StringBuilder bui = new StringBuilder();

	  bui.append("\n\nOs seguintes exames abaixo foram excluídos: \n\n");
	  bui.append("\t+-----------------+----------------+\n");
	  bui.append("\t|      EXAME      |    MATERIAL    |\n");
	  bui.append("\t+-----------------+----------------+");
	  for (ExameHPardini ep : excluidos) {
		  bui.append("\n\t|").append(StringUtil.formatarColuna(ep.getMnemonicoExame(), 17, 'c'));
		  bui.append("|").append(StringUtil.formatarColuna(ep.getMnemonicoMaterial(), 16, 'c')).append("|");
	  }
	  bui.append("\n\t+-----------------+----------------+");
	  return bui.toString();
	}
	
	/**
	 * Short pause between updates to the information area; an interruption is ignored and the
	 * caller simply goes on.
	 */
	private void esperar(final int tempo) {
	    try {Thread.sleep(tempo);} catch (Exception e) {}
	}
	
	/**
	 * Same query as buscaConfiguracoesLabExternp, but returns lae_descricao; that value names the
	 * folder for saved XML copies.
	 */
	private String buscaDescricaoLabExterno(final int codigoLabExterno) {
		Statement st = Conexao.getStatement();
		String configuracao = "";
		if (st != null) {
			try {
				StringBuilder bui = new StringBuilder();
				bui.append("select lae_descricao ");
				bui.append("from labexterno ");
				bui.append("where fil_codigo = ").append(Variaveis.filialPadrao);
				bui.append("  and lae_codigo = ").append(codigoLabExterno );

				ResultSet res = Conexao.executeQuery(st, bui.toString());
				if (res.next()) {
					configuracao = res.getString("lae_descricao");
				}
				res.close();
			}catch (Exception e) {
				Conexao.fecharStatement(st);
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível obter a descrição do laboratório externo." + e.getMessage(), e.getStackTrace());
			}finally{
				Conexao.fecharStatement(st);
			}
		}
		return configuracao ;	
	}

	/**
	 * Saves a copy of the generated table XML under the user's home directory, in a folder named
	 * after the laboratory description.
	 */
	private void gravarArquivoTabelaV2( final String xml ) throws IOException, Exception{
		
		// With an empty description, this resolves to the home directory itself, which already
		// exists, so files go straight there.
		String diretorio = System.getProperty("user.home") + "/" + this.descricaoLabExterno;
		File f = new File( diretorio );
		boolean dirOK = f.exists();
	    // mkdir creates only the last folder level; if it fails, the copy is skipped without an
	    // error.
	    if (!dirOK)
	    	dirOK = f.mkdir();
	    	
	    if ( dirOK )
	    	StringUtil.escreverArquivoTexto( diretorio + "/" + "tabelaV2_" + Funcoes.formataData("yyyyMMddkkmmssS", new Date() )+".xml", xml  );
		
	}
	
	private void gravarArquivoModelo( final String xml ) throws IOException, Exception{
		String diretorio = System.getProperty("user.home") + "/" + this.descricaoLabExterno;
		File f = new File( diretorio );
		boolean dirOK = f.exists();
	    if (!dirOK)
	    	dirOK = f.mkdir();
	    	
	    if ( dirOK )
	    	StringUtil.escreverArquivoTexto( diretorio + "/" + "modelo_" + Funcoes.formataData("yyyyMMddkkmmssS", new Date() )+".xml", xml  );
		
	}
	
	/**
	 * Wraps web-service exam fragments in a TABELA root, with the current date and time as the
	 * generation stamp, so they look like a downloaded table file.
	 */
	private String formatarXMLTabela( final String xml ) {
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
		b.append("\n");
		b.append("<TABELA>\n");
		// kk writes hours as 1 to 24; the same calls in the file-name stamps add milliseconds (S),
		// so files saved in the same second still get different names.
		b.append("  <DATAGERACAO>").append( Funcoes.formataData( "yyyy-MM-dd", new Date() ) ).append("</DATAGERACAO>\n");
		b.append("  <HORAGERACAO>").append( Funcoes.formataData( "kk:mm:ss",    new Date() ) ).append("</HORAGERACAO>\n");
		b.append( xml );
		b.append("</TABELA>");
		return b.toString();
	}
	
	/**
	 * Wraps model fragments in a Resultados root, the root name that importarCamposResultadoWS
	 * checks before importing.
	 */
	private String formatarXMLModelo( final String xml ) {
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n");
		b.append("\n");
		b.append("<Resultados>\n");
		// The Protocolo value is fixed at 1 for every model envelope.
		b.append( "  <Protocolo>1</Protocolo>");
		b.append( xml );
		b.append("</Resultados>");
		return b.toString();
	}
	
	/**
	 * True only when both the code and the password are non-empty.
	 */
	private boolean temCodigoSenhaAcesso(String codigo, String senha) {
	    return !Funcoes.textoVazio(codigo) && !Funcoes.textoVazio(senha);
	}
	
	/**
	 * Downloads the exam table file over HTTP into a folder the user picks, and can then start the
	 * import of that file straight away.
	 */
	private void baixarArquivoExames() {

		// Authenticator.setDefault is global to the JVM, so later connections that ask for
		// credentials also get this code and password.
		EvtevexAuthenticator aut = new EvtevexAuthenticator( StringUtil.getValor(this.configuracoes, "codigoProtocolo"), StringUtil.getValor(this.configuracoes, "senhaWeb") );
		Authenticator.setDefault( aut );

		URL url = null;
		URLConnection con = null;
		try {
			url = new URL(LINK_SITE_ARQUIVO_HERMES_PARDINI);
			con = url.openConnection();
			con.connect();
			// Opening the input stream here makes connection or authentication failures show up
			// before the user is asked for a destination.
			con.getInputStream().available();
		} catch (IOException e1) {
			Funcoes.mensagem(this, "Não foi possível fazer o download do arquivo.", Funcoes.MENSAGEM_AVISO);
			return;
		}

		String path = "";
		final JFileChooser file = ComponenteFactory.novoJFileChooser();
		file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		if (file.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			path = file.getSelectedFile().getAbsolutePath();
			// Keeps the URL path without its first five characters, so for this constant the saved
			// file carries only the trailing file name.
			path += System.getProperty("file.separator") + url.getFile().substring(5, url.getFile().length());
			final File arquivo = new File(path);
			if (arquivo.exists()) {
				// Declining to overwrite ends the download without writing anything.
				if (Funcoes.mensagem(this, "O arquivo já existe.\nDeseja sobrescrevê-lo?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
					arquivo.delete();
				} else {
					return;
				}
			}

			if (!arquivo.exists()) {
				FileOutputStream newFile = null;
				try {
					int c = 0;
					newFile = new FileOutputStream(arquivo);
					
					// Copies the response one byte at a time until read returns -1, the end of the
					// stream.
					while ((c = con.getInputStream().read()) != -1) {
						newFile.write(c);
					}
				} catch (FileNotFoundException e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível localizar o arquivo para leitura." + e.getMessage(), e.getStackTrace());
					return;
				} catch (IOException e) {
					ErrorLogger.mostraMensagem(this, "Não foi possível gravar o arquivo." + e.getMessage(), e.getStackTrace());
					// A zero-length file left by a failed write is deleted, so it cannot be taken
					// for a finished download later.
					if (arquivo.exists() && arquivo.length() == 0) {
						arquivo.delete();
					}
					return;
				} finally {
					if (newFile != null)
						try {
							newFile.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

				if (arquivo.exists()) {
					// Stored so that importarArquivo uses this file instead of opening a file
					// chooser.
					arquivoExames = arquivo;
					if (Funcoes.mensagem(this, "Download do arquivo concluído.\nDeseja realizar a importação do mesmo?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						// Runs the inherited import button as if clicked, which then finds
						// arquivoExames already set.
						this.getButtonImportar().doClick();
						return;
					}
				}
			}
		} else {
			return;
		}
	}
	
	/**
	 * Also enables or disables the result-field and download buttons; the web-service button is
	 * not changed here.
	 */
	@Override
	protected void habilitarBotoes(boolean habilitar) {
		super.habilitarBotoes(habilitar);
		buttonImportarCamposResultado.setEnabled(habilitar);
		this.buttonBaixarArquivoExamesWeb.setEnabled(habilitar);
	}
	
	/**
	 * Lets the user pick one file, with only the XML filter offered; returns null when cancelled.
	 */
	public File lerArquivoExames() {
		final JFileChooser chooser = ComponenteFactory.novoJFileChooser();
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. H. Pardini (*.xml)", "xml"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		} else {
			return null;
		}
	}
	
	/**
	 * Imports the pending downloaded file, or asks the user for one; returns false on cancel, on
	 * an invalid file or on an exception. The progress bar is hidden on every path after the
	 * attempt.
	 */
	@Override
	protected boolean importarArquivo() {
		boolean retorno = false;
		if (arquivoExames == null) {
			arquivoExames = lerArquivoExames();
		}
		if (arquivoExames == null) {
			return retorno;
		}
		try {
			retorno = importaArquivo(StringUtil.lerArquivoTexto(arquivoExames.getPath()), progress, Variaveis.filialPadrao);
			// After a failed import the pending file is cleared, so the next attempt asks for a
			// file again; a successful import clears it inside importaArquivo.
			if (!retorno)
				arquivoExames = null;
		} catch (Exception e) {
			retorno = false;
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoPardini: 112");
		}
		progress.setVisible(false);
		return retorno;
	}

	/**
	 * Same as the four-argument form, with the table of removed exams shown.
	 */
	public boolean importaArquivo(String xmlTabela, JProgressBar progress, String filialPadrao) throws InterruptedException, SQLException, NumberFormatException, SalvaDadosException {
		return importaArquivo(xmlTabela, progress, filialPadrao, true);
	}
	
	/**
	 * Validates the table text and imports its exams, returning true only when the content was
	 * accepted and imported.
	 */
	public boolean importaArquivo(String xmlTabela, JProgressBar progress, String filialPadrao, boolean mostrarLog) throws InterruptedException, SQLException, NumberFormatException, SalvaDadosException {
		boolean retorno = false;
		String[] dataHora = ParserImportacaoHPardini.getDataHoraGeracao(xmlTabela);
		Thread.sleep(50);
		// The file counts as valid when its TABELA value is non-empty and at least one of the
		// generation date or time is non-empty; with both empty it is rejected.
		boolean isXmlValido = StringUtil.getValor(xmlTabela,"TABELA").length() > 0; 
		if (isXmlValido && !(dataHora[0].equals("") && dataHora[1].equals(""))){
			StringBuilder bui = new StringBuilder("Informações do arquivo: \n");
			bui.append("  Data da geração: ").append(dataHora[0]).append(" \n");
			bui.append("  Hora da geração: ").append(dataHora[1]).append(" \n\n");
			bui.append("Importando exames...");
			setTextoInformacoes(bui.toString());
			Thread.sleep(50);

			if (progress != null) {
				progress.setValue(0);
				progress.setVisible(true);
			}
			Set<ExameHPardini> excluidos = ParserImportacaoHPardini.importarExamesHPardini(xmlTabela, codigoLabExterno, progress, filialPadrao, false);

			arquivoExames = null;
			bui.append("\nImportação concluída");
			setTextoInformacoes(bui.toString());
			Thread.sleep(50);
			
			// setTextoInformacoes replaces the text area, so the table of removed exams takes the
			// place of the progress summary written just before.
			if (excluidos.size() > 0 && mostrarLog) setTextoInformacoes(montarTabelaExcluidos(excluidos));
			
			retorno = true;
		} else {
			setTextoInformacoes("O arquivo \"" + arquivoExames.getPath() + "\" é inválido.");
		}
		return retorno;
	}
	
	/**
	 * Runs on a background thread started by actionPerformed: parses a chosen XML file of result
	 * fields and imports it, then re-enables the buttons and hides the progress bar, including
	 * when the chooser is cancelled.
	 */
	private void importarCamposResultado() {
		final JFileChooser chooser = ComponenteFactory.novoJFileChooser();
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo XML do Lab. H. Pardini (*.xml)", "xml"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			setTextoInformacoes("Carregando arquivo \"" + chooser.getSelectedFile().getName() + "\"\n");
			try {
				ElementoHPardini resultados = ParserResultadoHPardini.analisarXMLHPardini(chooser.getSelectedFile());
				// Any root other than Resultados, or no parsed root at all, is reported as the
				// wrong kind of file and nothing is imported.
				if (resultados == null || !resultados.getNome().equals("Resultados")) {
					anexarTextoInformacoes("O arquivo especificado não é um XML de campos de resultados do laboratório Hermes Pardini");
					habilitarBotoes(true);
					return;
				} else {
					progress.setValue(0);
					progress.setVisible(true);
					anexarTextoInformacoes("Importando campos de resultado...\n");
					// Result fields whose exams are not yet registered come back as rejected
					// elements and are listed for the user.
					List<ElementoHPardini> rejeitados = ParserImportacaoHPardini.importarCamposResultadoHPardini(resultados, codigoLabExterno, progress, configuracoes); 
					anexarTextoInformacoes("Importação concluída.\n");
					if (rejeitados.size() > 0) {
						anexarTextoInformacoes(formatarTextoRejeitados(rejeitados));
					}
				}
			} catch (ParserResultadoHPardiniException e) {
				anexarTextoInformacoes(e.getMessage());
				habilitarBotoes(true);
				progress.setVisible(false);
				return;
			}
		}
		habilitarBotoes(true);
		progress.setVisible(false);
	}
	
	/**
	 * Same import as importarCamposResultado, but parses XML text from the web service; empty text
	 * skips straight to re-enabling the buttons.
	 */
	private void importarCamposResultadoWS(final String xml) {
		if (!Funcoes.textoVazio(xml)) {
			setTextoInformacoes("Analisando modelos importados\n");
			try {
				// getBytes uses the platform default charset to turn the text into bytes for the
				// parser.
				ElementoHPardini resultados = ParserResultadoHPardini.analisarXMLHPardini(new ByteArrayInputStream(xml.getBytes()));
				if (resultados == null || !resultados.getNome().equals("Resultados")) {
					anexarTextoInformacoes("Os dados importados não correspondem a um XML de campos de resultados do laboratório Hermes Pardini");
					habilitarBotoes(true);
					return;
				} else {
					progress.setValue(0);
					progress.setVisible(true);
					anexarTextoInformacoes("Importando campos de resultado...\n");
					List<ElementoHPardini> rejeitados = ParserImportacaoHPardini.importarCamposResultadoHPardini(resultados, codigoLabExterno, progress, configuracoes); 
					anexarTextoInformacoes("Importação concluída.\n");
					if (rejeitados.size() > 0) {
						anexarTextoInformacoes(formatarTextoRejeitados(rejeitados));
					}
				}
			} catch (ParserResultadoHPardiniException e) {
				anexarTextoInformacoes(e.getMessage());
				return;
			}
		}
		habilitarBotoes(true);
		progress.setVisible(false);
	}
	
	/**
	 * Builds a text table of the exams whose result fields were rejected, using the same column
	 * layout as montarTabelaExcluidos.
	 */
	private String formatarTextoRejeitados(List<ElementoHPardini> rejeitados) {
		StringBuilder buf = new StringBuilder();
		buf.append("\nOs campos de resultado dos exames listados abaixo não foram importados, pois\n");
		buf.append("esses exames ainda não foram importados.\n\n");
		buf.append("\t+-----------------+----------------+\n");
		buf.append("\t|      EXAME      |    MATERIAL    |\n");
		buf.append("\t+-----------------+----------------+");
		for (ElementoHPardini ele : rejeitados) {
			// CodExmApoio holds material, exam and a further part separated by '|'; the material
			// is the text before the first bar and the exam is the text between the first and last
			// bars, so "SG|GLI|1" gives material SG and exam GLI.
			String tmp = ele.getFilho("CodExmApoio").getValor();
			String mat = tmp.substring(0, tmp.indexOf('|'));
			String exa = tmp.substring(tmp.indexOf('|') + 1, tmp.lastIndexOf('|'));
			buf.append("\n\t|");
			buf.append(StringUtil.formatarColuna(exa, 17, 'c'));
			buf.append("|");
			buf.append(StringUtil.formatarColuna(mat, 16, 'c'));
			buf.append("|");
		}
		buf.append("\n\t+-----------------+----------------+");
		return buf.toString();
	}
}
