/*
 * Provides a fixed-size Swing button that, when clicked, opens a popup menu below itself with the
 * print types passed to its constructor plus "Novo/Alterar" and "Copiar" items. Picking a print
 * type goes through setTipoImpressaoSelecionado, which can ask the user to confirm and then clears
 * the stored XML configuration. Each of the two action items is forwarded to every registered
 * AcaoButtonConfiguracaoListener, with the button itself as argument. The selected type and the
 * XML string are the shared state, and any change to either rebuilds the HTML tooltip through
 * montaHint.
 */
package evtevex.laboratorio.cadastro.layout;

import evtevex.util.Funcoes;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class ButtonConfiguracao extends JButton {

	/**
	 * Varargs array from the constructor; it is read only there, to decide which type items go
	 * into the submenu.
	 */
	private TiposImpressao[] tiposImpressao = null;
	private TiposImpressao tipoImpressaoSelecionado = TiposImpressao.GRAFICA;
	private JPopupMenu menu = new JPopupMenu();
	private JMenu menuTipo = new JMenu( "Tipo de impressão");
	private JCheckBoxMenuItem itemTipoGrafica = new JCheckBoxMenuItem( TiposImpressao.GRAFICA.getDescricao(), TiposImpressao.GRAFICA.getImagem());
	private JCheckBoxMenuItem itemTipoDireta = new JCheckBoxMenuItem( TiposImpressao.DIRETA.getDescricao(), TiposImpressao.DIRETA.getImagem());
	private JCheckBoxMenuItem itemTipoTermica = new JCheckBoxMenuItem( TiposImpressao.TERMICA.getDescricao(), TiposImpressao.TERMICA.getImagem());
	private JMenuItem itemNovoAlterar = new JMenuItem( "Novo/Alterar");
	private JMenuItem itemCopiar = new JMenuItem( "Copiar");
	/**
	 * Registered callbacks, kept in registration order; adicionarAcaoButtonConfigurarListener
	 * keeps out null and duplicates.
	 */
	private ArrayList< AcaoButtonConfiguracaoListener> listener = new ArrayList< AcaoButtonConfiguracaoListener>();
	/**
	 * Starts empty, so a new button's tooltip shows "Sem modelo definido"; it is emptied again by
	 * a confirmed type change or by limpar.
	 */
	private String xmlConfiguracao = "";
	private String titulo;

	public ButtonConfiguracao(String descricao, TiposImpressao... tipoImpressao) {
		super( descricao);
		getHeight();

		setPreferredSize( new Dimension(250,25));
		setMinimumSize( new Dimension(250,25));
		setMaximumSize( new Dimension(250,25));

		this.tiposImpressao = tipoImpressao;
		setHorizontalTextPosition( JButton.RIGHT);
		// Passing false skips the confirmation dialog; this call also sets the icon and the check
		// marks before the menu is built.
		setTipoImpressaoSelecionado( TiposImpressao.GRAFICA, false);

		setHorizontalAlignment( SwingConstants.LEFT);

		if ( Arrays.asList(tiposImpressao).contains(TiposImpressao.GRAFICA))
			menuTipo.add( itemTipoGrafica);
		if ( Arrays.asList(tiposImpressao).contains(TiposImpressao.DIRETA))
			menuTipo.add( itemTipoDireta);
		if ( Arrays.asList(tiposImpressao).contains(TiposImpressao.TERMICA))
			menuTipo.add( itemTipoTermica);

		// The submenu is added only if at least one type item went into it. A button built with no
		// types gets a menu with just "Novo/Alterar" and "Copiar".
		if ( menuTipo.getPopupMenu().getComponentCount() > 0)
			menu.add( menuTipo);
		menu.add( itemNovoAlterar);
		menu.add( itemCopiar);

		addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// y equals the button height, so the popup opens directly under the button,
				// left-aligned with it.
				menu.show( ButtonConfiguracao.this, 0, ButtonConfiguracao.this.getHeight());
			}
		});

		// A JCheckBoxMenuItem toggles its own check before this fires. For example, clicking the
		// already checked Gráfica item unchecks it, then setTipoImpressaoSelecionado(GRAFICA,
		// true) sees no change, asks nothing and checks it again.
		itemTipoGrafica.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTipoImpressaoSelecionado( TiposImpressao.GRAFICA, true);
			}
		});

		itemTipoDireta.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTipoImpressaoSelecionado( TiposImpressao.DIRETA, true);
			}
		});

		itemTipoTermica.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTipoImpressaoSelecionado( TiposImpressao.TERMICA, true);
			}
		});

		itemNovoAlterar.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Listeners are called in registration order on the event thread, each receiving
				// this button.
				for ( AcaoButtonConfiguracaoListener l : listener)
					l.novoAlterarPressionado( ButtonConfiguracao.this);
			}
		});

		itemCopiar.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for ( AcaoButtonConfiguracaoListener l : listener)
					l.copiarPressionado( ButtonConfiguracao.this);
			}
		});


		montaHint();
	}

	/**
	 * Null and already registered listeners (by equals) are ignored.
	 */
	public void adicionarAcaoButtonConfigurarListener( AcaoButtonConfiguracaoListener l) {
		if ( l != null && !listener.contains( l))
			listener.add( l);
	}


	/**
	 * With perguntarAlteracao true and a different type, the user must answer Yes. Any other
	 * answer leaves the type, XML, icon and tooltip as they were. Otherwise the type is stored,
	 * the icon is replaced, the check marks are rebuilt and the tooltip is refreshed.
	 */
	public void setTipoImpressaoSelecionado( TiposImpressao tipo, boolean perguntarAlteracao) {
		if ( perguntarAlteracao && tipoImpressaoSelecionado != tipo) {
			int resp = Funcoes.mensagem( getTopLevelAncestor(), "Alterar o tipo de impressão limpará as configurações já feitas.\nDeseja alterar?", Funcoes.MENSAGEM_PERGUNTA);

			if ( resp != JOptionPane.YES_OPTION) {
				// Undoes the check that the menu click put on the newly clicked item; the previous
				// item was never touched and stays checked.
				if ( tipo == TiposImpressao.GRAFICA)
					itemTipoGrafica.setSelected(false);
				if ( tipo == TiposImpressao.DIRETA)
					itemTipoDireta.setSelected(false);
				if ( tipo == TiposImpressao.TERMICA)
					itemTipoTermica.setSelected(false);

				return;
			}
			// On Yes the XML built for the old type is discarded, which also refreshes the
			// tooltip.
			setXmlConfiguracao( "");
		}
		tipoImpressaoSelecionado = tipo;
		// A type without an image leaves the previous icon in place.
		if ( tipoImpressaoSelecionado.getImagem() != null)
			setIcon( tipoImpressaoSelecionado.getImagem());

		// Clearing all three and then checking one keeps exactly one item checked, whatever the
		// click toggled.
		itemTipoGrafica.setSelected( false);
		itemTipoDireta.setSelected( false);
		itemTipoTermica.setSelected( false);
		if ( tipo == TiposImpressao.GRAFICA)
			itemTipoGrafica.setSelected( true);
		if ( tipo == TiposImpressao.DIRETA)
			itemTipoDireta.setSelected( true);
		if ( tipo == TiposImpressao.TERMICA)
			itemTipoTermica.setSelected( true);

		montaHint();
	}


	public TiposImpressao getTipoImpressaoSelecionado() {
		return tipoImpressaoSelecionado;
	}

	/**
	 * Stored as given, with no validation; the tooltip is rebuilt so the "Sem modelo definido"
	 * line follows the new value.
	 */
	public void setXmlConfiguracao(String xml) {
		xmlConfiguracao = xml;

		montaHint();
	}

	public String getXmlConfiguracao() {
		return xmlConfiguracao;
	}

	/**
	 * Builds an HTML tooltip with the type description in bold, plus a second line when
	 * Funcoes.textoVazio reports the XML as empty. After limpar it reads "Tipo de impressão:
	 * Impressão Gráfica" over "Sem modelo definido".
	 */
	private void montaHint() {
		StringBuilder buf = new StringBuilder();

		buf.append("<html>Tipo de impressão: <b>").append( tipoImpressaoSelecionado.getDescricao()).append( "</b>");
		if ( Funcoes.textoVazio( xmlConfiguracao))
			buf.append("<br>").append( "Sem modelo definido");
		buf.append( "</html>");

		setToolTipText( buf.toString());
	}

	/**
	 * The type is reset without confirmation, and with false that call does not touch the XML, so
	 * the second call is needed to clear it.
	 */
	public void limpar() {
		setTipoImpressaoSelecionado( TiposImpressao.GRAFICA, false);
		setXmlConfiguracao( "");
	}

}
