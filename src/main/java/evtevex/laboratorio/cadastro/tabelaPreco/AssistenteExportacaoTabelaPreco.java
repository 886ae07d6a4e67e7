/*
 * Provides a form panel that exports one branch's price table to an .xls file. The user picks a
 * destination in a save dialog, which fills a read-only field and enables Exportar. Exportar
 * queries through AssistenteExportacaoTabelaPrecoDao, using the branch, the table code, the CBHPM
 * flag and the "ignore blocked exams" checkbox. It writes a header row plus one row per record
 * into a single sheet and hides both this panel and its enclosing dialog on success. Cancelar
 * hides both as well, and the destination field carries the path from the chooser to the export.
 */
package evtevex.laboratorio.cadastro.tabelaPreco;

import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.PorteTabelaCBHPM;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.excel.EscreverArquivoXls;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AssistenteExportacaoTabelaPreco extends FrmPadrao implements ActionListener{


	/**
	 * Dialog that hosts this panel, supplied by the caller; it is hidden together with the panel
	 * on cancel and after a successful export.
	 */
	private javax.swing.JDialog modalAssistenteExportacaoTabelaPreco;
	private JLabel comp = new JLabel(" Bem-vindo ao assistente para exportação da tabela de preços de exames: ");
	private JPanel painelBotoes = new JPanel( new FlowLayout( FlowLayout.RIGHT));
	private JLabel labelLocalArquivo = new JLabel("Informe o local e o nome do arquivo: ");
	private JTextField textDiretorioExportacao = new JTextField( );
	private JButton buttonBuscaDiretorio = ComponenteFactory.novoJButton(this, null, new Dimension( 20, 20), true);
	/**
	 * No layout manager, so every child is placed with the absolute setBounds coordinates in
	 * montarTela.
	 */
	private JPanel painelCentral = new JPanel(null);
	private JCheckBox checkIgnorarExamesBloq = new JCheckBox("Ignorar exames bloqueados");

	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'c', this);
	private JButton buttonExportar = ComponenteFactory.novoJButton("Exportar", 'e', this);

	/**
	 * Fixed at construction; it selects both the query shape and the column layout of the sheet.
	 */
	private boolean isTabelaCBHPM = false;
	private String tabelaPreco;
	private String filial;

	/**
	 * Parameters are stored before montarTela, so the screen and its handlers are built with them
	 * in place.
	 */
	public AssistenteExportacaoTabelaPreco(javax.swing.JDialog modalAssistenteImportacaoTabelaPreco, boolean isTabelaCBHPM, String filial, String tabelaPreco) {
		super();

		this.isTabelaCBHPM = isTabelaCBHPM;
		this.filial = filial;
		this.tabelaPreco = tabelaPreco;
		modalAssistenteExportacaoTabelaPreco = modalAssistenteImportacaoTabelaPreco;
		montarTela();

	}

	public static AssistenteExportacaoTabelaPreco novaInstancia(javax.swing.JDialog modalAssistenteImportacaoTabelaPreco, boolean isTabelaCBHPM, String filial, String tabelaPreco) {
		return new AssistenteExportacaoTabelaPreco( modalAssistenteImportacaoTabelaPreco, isTabelaCBHPM, filial, tabelaPreco);
	}

	private void montarTela() {

		setLayout( new BorderLayout());
		painelCentral.setFocusable(false);
		painelCentral.setBorder( ScreenUtil.criarBordaVazia());
		add( painelCentral, BorderLayout.CENTER);
		add( painelBotoes, BorderLayout.SOUTH);

		comp.setBounds( 5, 25, 800, 20);
		labelLocalArquivo.setBounds( 5, 190, 800, 20);
		textDiretorioExportacao.setBounds( 5, 215, 550, 20);
		buttonBuscaDiretorio.setBounds( 555, 215, 25, 20);
		checkIgnorarExamesBloq.setBounds( 2, 235, 250, 20);

		Funcoes.criaBarraDescricao( this, "Exportação da Tabela de Preços", "Configuração para exportação da tabela de preços de exames", "cadastros/cad_tab_preco.jpg");

		painelCentral.add( comp);
		painelCentral.add( labelLocalArquivo);
		painelCentral.add( textDiretorioExportacao);
		painelCentral.add( buttonBuscaDiretorio);
		painelCentral.add( checkIgnorarExamesBloq);
		painelBotoes.add( buttonExportar);
		painelBotoes.add( buttonCancelar);

		// With editing off, the chooser is the only way to set the path.
		textDiretorioExportacao.setEditable(false);

		// The field is always empty here, so Exportar starts disabled until the chooser supplies a
		// path.
		if ( Funcoes.textoVazio( textDiretorioExportacao.getText())) {
			buttonExportar.setEnabled(false);
		}

		buttonBuscaDiretorio.addActionListener(action -> {getCaminhoExportacao();});

		buttonExportar.addActionListener(action -> { exportarExcel(isTabelaCBHPM);});
		// Both windows are only hidden, not disposed.
		buttonCancelar.addActionListener(action -> {setVisible(false); modalAssistenteExportacaoTabelaPreco.setVisible(false);});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Offers only an XLS filter and files only. On approval it joins the current directory, a
	 * backslash and the chosen name, and appends ".xls" when missing. For example, "precos" in
	 * C:\temp becomes C:\temp\precos.xls, while "precos.xlsx" is kept as is. Cancelling leaves the
	 * field and button unchanged.
	 */
	private void getCaminhoExportacao() {
		JFileChooser chooser = new JFileChooser();
		String nomeArquivo = "";

		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		chooser.setFileFilter( ComponenteFactory.novoFileFilter( "Arquivo XLS (.xls)", "xls"));

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (chooser.showSaveDialog( chooser) == JFileChooser.APPROVE_OPTION) {
			// A substring test, so any name containing ".xls" anywhere gets no extension appended.
			boolean nomeArquivoContemExtensao = ( chooser.getSelectedFile().getName().contains( ".xlsx")
					|| chooser.getSelectedFile().getName().contains( ".xls"));

			StringBuilder caminhoNomeArquivo = new StringBuilder();
			caminhoNomeArquivo.append( chooser.getCurrentDirectory().getPath() + "\\" + chooser.getSelectedFile().getName());
			caminhoNomeArquivo.append( nomeArquivoContemExtensao ? "" : ".xls");

			textDiretorioExportacao.setText(caminhoNomeArquivo.toString());

			if ( ! Funcoes.textoVazio( caminhoNomeArquivo.toString())) {
				buttonExportar.setEnabled(true);
			}
		}
	}

	/**
	 * Exporta a tabela de preço atual em formato excel com cabeçalho de colunas.
	 * @param isTabelaCBHPM True se a tabela é do tipo CBHPM, False caso seja do tipo Normal
	 */
	private void exportarExcel( Boolean isTabelaCBHPM) {
		// The splash is shown before the query so it covers the database read; every path below
		// removes it again.
		SplashMensagem splash = SplashMensagem.getInstancia( this.getTopLevelAncestor());
		splash.mostrar("Aguarde... o arquivo está sendo gerado...");

		// The checkbox is read at click time, so toggling it between exports changes the filter.
		AssistenteExportacaoTabelaPrecoDao assistenteExportacaoTabelaPrecoDao = new AssistenteExportacaoTabelaPrecoDao( filial, tabelaPreco, isTabelaCBHPM, checkIgnorarExamesBloq.isSelected());

		EscreverArquivoXls xls = new EscreverArquivoXls();
		Object[] cabecalho = null;
		// plan gets the sheet index from addAba, and linha counts rows from 0, where the header
		// goes.
		int plan = -1;
		int linha = 0;

		try {
			List<Registro> resultSetTabelaPreco = assistenteExportacaoTabelaPrecoDao.pegaDadosTabelaPreco();
			plan = xls.addAba("Planilha 1");

			// An empty result only removes the splash: no file is written, no message is shown and
			// the windows stay open.
			if( ! resultSetTabelaPreco.isEmpty()) {
				// Cria o cabeçalho
				if ( isTabelaCBHPM) {
					// Eight columns for CBHPM and five for a normal table; the data rows below
					// must keep the same order.
					cabecalho = new Object[] {"Codigo Exame","Codigo Material","Descricao Exame","Codigo AMB","Percentual (%)","Porte","Custo","Valor Exame"};
				} else {
					cabecalho = new Object[] {"Codigo Exame","Codigo Material","Descricao Exame","Codigo AMB","Valor"};
				}
				xls.setLinha(plan, linha++, cabecalho);

				// Escreve os dados
				for(Registro reg : resultSetTabelaPreco) {
					Object[] cel = null;

					// In CBHPM rows Valor Exame is computed rather than read, and percentual and
					// custo go into the cells as doubles but into the calculation as strings.
					if ( isTabelaCBHPM) 
						cel = new Object[] {
								reg.getValor("codigoexame"),
								reg.getValor("codigomaterial"),
								reg.getValor("descricaoexame"),
								reg.getValor("codigoamb"),
								reg.getDouble("percentual"),
								reg.getValor("porte"),
								reg.getDouble("custo"),
								calculaValorTotal( reg.getString("percentual"), reg.getString("custo"), reg.getString("uco"), reg.getString("porte"), 
										reg.getDouble("valorporte"))
						};
					else 
						cel = new Object[] {
								reg.getValor("codigoexame"),
								reg.getValor("codigomaterial"),
								reg.getValor("descricaoexame"),
								reg.getValor("codigoamb"),
								reg.getDouble("valorexame")
						};
					xls.setLinha( plan, linha++, cel);
				}

				// The file is written only after every row is added, then the success message is
				// shown and both windows are hidden.
				xls.escreverArquivo( textDiretorioExportacao.getText());
				splash.apagar();
				Funcoes.mensagem(null, "Tabela de preços exportada com sucesso! \n Caminho: " + textDiretorioExportacao.getText(), Funcoes.MENSAGEM_INFORMACAO);
				this.setVisible(false);
				modalAssistenteExportacaoTabelaPreco.setVisible(false);
			} else {
				splash.apagar();
			}
		} catch (Exception e) {
			splash.apagar();
			Funcoes.mensagem(null, "Erro ao realizar exportação da tabela de preço!", Funcoes.MENSAGEM_ERRO);
			ErrorLogger.mostraMensagem( Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}

	}

	/**
	 * Wraps the porte code and its value in a PorteTabelaCBHPM and delegates the arithmetic to
	 * TabelaPrecoUtil.calculaTotalExameTipoCBHPM; the double result is boxed to Double.
	 */
	private Double calculaValorTotal( String percentual, String custo, String uco, String porte, double valorPorte) {
		double valorTotal = 0;
		PorteTabelaCBHPM p = new PorteTabelaCBHPM( porte, valorPorte);

		valorTotal = TabelaPrecoUtil.calculaTotalExameTipoCBHPM(percentual, custo, uco, p);

		return valorTotal;
	}
}
