/*
 * Shows a modal dialog of release notes rendered as HTML in a read-only editor pane. The
 * constructor builds the layout and then fills the editor in one of two ways: only the current
 * version's notes, or a chosen version with links to the versions before and after it. Clicking
 * one of those links reloads the pane through the same browsing loader. Each loader starts from
 * the shared header of adicionarCabecalhoHTML, appends content from VersoesChangelog and closes
 * the document. Closing with the checkbox ticked stores a local parameter before the dialog is
 * disposed.
 */
package evtevex.laboratorio;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.changelog.Versao;
import evtevex.comum.changelog.VersoesChangelog;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

public class ChangeLog extends JDialog {

	private JEditorPane editor = new JEditorPane();
	
	private JScrollPane scroll = new JScrollPane(this.editor);

	private JCheckBox checkOcultarAteProxima = new JCheckBox("Ocultar até a próxima versão");

	/**
	 * The close action hides the dialog first, records "ocultarNovidadesVersao" as "1" only when
	 * the checkbox is ticked, then disposes. The checkbox is added to the layout only in
	 * current-version mode, so in browsing mode the user cannot tick it and nothing is stored.
	 */
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar",'F',
		e -> {
			setVisible(false); 
			if (this.checkOcultarAteProxima.isSelected()) {
				ParametrosLocais.setParametro("ocultarNovidadesVersao", "1");
			}
			dispose();
		}
		,null,null);

	/**
	 * Set from the constructor argument; it picks which loader runs and whether the checkbox or an
	 * empty label fills the bottom-left cell.
	 */
	private boolean apresentarApenasVersaoAtual = true;

	/**
	 * Only the current-version loader passes this to construirTextoVersao; the browsing loader
	 * always passes false.
	 */
	private boolean ocultarTipoCorrecao = true;

	public ChangeLog(JFrame frame, boolean apresentarApenasVersaoAtual, boolean ocultarTipoCorrecao) {
		super(frame, "Novidades da versão", true);
		this.setSize(new Dimension(600,480));
		this.setLocationRelativeTo(frame);

		this.apresentarApenasVersaoAtual =  apresentarApenasVersaoAtual;
		this.ocultarTipoCorrecao = ocultarTipoCorrecao;

		this.editor.setEditorKit(new HTMLEditorKit());
		this.editor.setEditable(false);
		// Each link's href holds a raw version key written by carregarDadosDeOutraVersao. Quotes
		// are stripped from the description before the key is looked up again.
		this.editor.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				String url = e.getDescription().replaceAll("\"","");
				this.carregarDadosDeOutraVersao(url);
			}
		});

		// Row 0 puts the scroll pane across both columns and gives it all the extra space. Row 1
		// has the checkbox or label in column 0 and the right-aligned close button in column 1.
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 2;
		this.add(this.scroll, c);
		
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		this.add(this.apresentarApenasVersaoAtual ? this.checkOcultarAteProxima : new JLabel(""), c);
		c.gridx = 1;
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.add(panelBotoes, c);
		panelBotoes.add(this.buttonFechar);

		// Browsing mode opens on ConstantesGerais.NRVERSAO, so it still starts at the current
		// version, but with navigation links.
		if (this.apresentarApenasVersaoAtual) {
			this.carregarDadosDeVersaoAtual();
		} else {
			this.carregarDadosDeOutraVersao(ConstantesGerais.NRVERSAO);
		}
	}

	private void carregarDadosDeVersaoAtual() {
		try {
			this.editor.setContentType("text/html");
			// The header leaves body open; the closing tags appended below complete the document.
			StringBuilder pagina = new StringBuilder(this.adicionarCabecalhoHTML());
			VersoesChangelog versoes = new VersoesChangelog();
			// temVersao is checked before getVersao. A missing version gets an HTML-escaped notice
			// instead of notes.
			if (versoes.temVersao(ConstantesGerais.NRVERSAO)) {
				Versao v = versoes.getVersao(ConstantesGerais.NRVERSAO);
				pagina.append(v.construirTextoVersao(this.ocultarTipoCorrecao));
			} else {
				pagina.append(StringUtil.tratarEntidadesHTML("Não há dados para a versão atual", false, false));
			}
			pagina.append("</body></html>");
			this.editor.setText(pagina.toString());
			// Moving the caret to 0 after setText scrolls the pane back to the top.
			this.editor.setCaretPosition(0);
		} catch (Exception e) {
			e.printStackTrace();
			this.editor.setText("<b>N&atilde;o foi poss&iacute;vel carregar as informa&ccedil;&otilde;es da vers&atilde;o: "+StringUtil.tratarEntidadesHTML(e.getMessage(),false,false)+"</b>");
		}
	}
	
	private void carregarDadosDeOutraVersao(String versao) {
		try {
			this.editor.setContentType("text/html");
			StringBuilder pagina = new StringBuilder(this.adicionarCabecalhoHTML());
			VersoesChangelog versoes = new VersoesChangelog();
			// The loop walks getVersoes keys in the map's iteration order. anterior keeps the last
			// key seen before the match, and proxima takes the first different key after it.
			// Example: keys A, B, C with versao B give anterior A, then the match, then proxima C
			// and break. When versao is absent, anterior ends as the last key and proxima stays
			// empty.
			String anterior = "", proxima = "";
			Versao versaoSelecionada = null;
			for (String v : versoes.getVersoes().keySet()) {
				if (v.equals(versao) && versaoSelecionada == null) {
					versaoSelecionada = versoes.getVersao(v);
					if (anterior.equals(versao)) anterior = ""; 
				}
				if (versaoSelecionada == null) {
					anterior = v;
				}
				if (versaoSelecionada != null && !v.equals(versao)) {
					proxima = v;
					break;
				}
			}
			if (versaoSelecionada != null) {
				Versao v = versoes.getVersao(versao);
				pagina.append(v.construirTextoVersao(false));
			} else {
				pagina.append(StringUtil.tratarEntidadesHTML("Não há dados para a versão selecionada", false, false));
			}
			// The table opens only when at least one neighbour link exists, and the identical test
			// below closes it. The previous version goes in a left-aligned cell and the next in a
			// right-aligned one.
			if (!Funcoes.textoVazio(proxima) || !Funcoes.textoVazio(anterior)) {
				pagina.append("<table width='100%' style=\"margin-top: 20px;\">");
				pagina.append("<tr>");
			}
			if (!Funcoes.textoVazio(anterior)) {
				pagina.append("<td style=\"text-align: left;\">");
				pagina.append("<a href=\""+anterior+"\">"+anterior+"</a>");
				pagina.append("</td>");
			}
			if (!Funcoes.textoVazio(proxima)) {
				pagina.append("<td style=\"text-align: right; \">");
				pagina.append("<a href=\""+proxima+"\">"+proxima+"</a>");
				pagina.append("</td>");
			}
			if (!Funcoes.textoVazio(proxima) || !Funcoes.textoVazio(anterior)) {
				pagina.append("</tr></table>");
			}
			pagina.append("</body></html>");
			this.editor.setText(pagina.toString());
			this.editor.setCaretPosition(0);
		} catch (Exception e) {
			e.printStackTrace();
			this.editor.setText("<b>N&atilde;o foi poss&iacute;vel carregar as informa&ccedil;&otilde;es da vers&atilde;o: "+StringUtil.tratarEntidadesHTML(e.getMessage(),false,false)+"</b>");
		}
	}

	/**
	 * Returns the opening of every page: shared styles, then an open body tag that callers must
	 * close.
	 */
	private String adicionarCabecalhoHTML() {
		return "<html><head>"+
			"<meta http-equiv=\"Content-Type\" content=\"text/html\">"+
			"<style> "+
				"* { font-family: Arial, Helvetica, sans-serif; font-size: 12px; } "+
				".header {background-color: #f56302; color: #ffffff; text-align: center; font-size: 20px; line-height: 34px; margin-top: 6px; padding-top:4px; padding-bottom:4px} "+
				" .content {line-height:1.5em; padding:10px 20px 20px; } "+
				".linhatipo { font-weight: bold; font-size: 14px; margin-top: 6px; margin-bottom: 2px; margin-left: 6px; } "+
				".linhadescricao { margin-left: 10px; }"+
			"</style></head><body>";
	}

}
