/*
 * An OK/Cancel dialog asks for a search date, typed into a date field or picked with the button
 * beside it, which F2 also triggers. acaoOk shows a message and returns false for an empty or
 * invalid date. getDataPesquisa returns the field's raw text.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class SolicitarData extends AbstractDialogoOKCancelar {

	private TTextField textData = new TTextField( 10, TTextField.DATA );

	private JButton buttonData = ComponenteFactory.novoJButton( this, true );

	/**
	 * Same parent dispatch as the other dialogs: any parent that is not a Dialog is cast to Frame.
	 * The title is always "Pesquisa".
	 */
	public static SolicitarData getInstancia( Object pai ) {
		if ( pai instanceof Dialog ) {
			return new SolicitarData( (Dialog) pai, "Pesquisa" );
		}
		return new SolicitarData( (Frame) pai, "Pesquisa" );
	}

	public SolicitarData( Dialog pai, String titulo ) {
		super( pai, titulo );
		montaTela( pai );
	}

	public SolicitarData( Frame pai, String titulo ) {
		super( pai, titulo );
		montaTela( pai );
	}

	public void actionPerformed( ActionEvent e ) {

		// The date button opens the picker that fills textData. Every other event goes to the
		// superclass, which owns the OK and Cancel buttons.
		if ( e.getSource() == buttonData ) {
			Funcoes.mostraData( textData, buttonData, getPanelCentral(), true );
		} else {
			super.actionPerformed( e );
		}
	}

	private void montaTela( Component pai ) {
		JPanel p = getPanelCentral();
		p.setLayout( new GridBagLayout() );

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0D;
		c.weighty = 0D;
		c.fill = GridBagConstraints.NONE;
		// The label spans both grid columns, so it sits above the field and the button together.
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;

		p.add( new JLabel( "Data de pesquisa" ), c );
		Insets in = c.insets;
		textData.setPreferredSize( new Dimension( 100, 20 ) );

		c.gridy++;
		c.weightx = 1D;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets.right = 0;
		p.add( textData, c );

		c.gridx++;
		c.weightx = 0D;
		c.fill = GridBagConstraints.NONE;
		c.insets.right = in.right;
		c.insets.left = 0;
		buttonData.setPreferredSize( new Dimension( 20, 20 ) );
		p.add( buttonData, c );

		setSize( 180, 120 );
		setLocationRelativeTo( pai );
		ScreenUtil.requisitarFoco( textData );

		// F2 in the field behaves as a click on the date button, opening the same picker from the
		// keyboard.
		textData.addKeyListener( new KeyAdapter() {
			public void keyPressed( KeyEvent e ) {
				if ( e.getKeyCode() == KeyEvent.VK_F2 ) {
					buttonData.doClick();
				}
			}
		} );
	}

	protected boolean acaoOk() {

		// The empty check runs first, so verificaData only ever receives non-empty text.
		if ( Funcoes.textoVazio( textData.getText() ) || !Funcoes.verificaData( textData.getText() ) ) {

			Funcoes.mensagem( this, "Data de pesquisa incorreta", JOptionPane.INFORMATION_MESSAGE );
			return false;
		}
		return true;
	}

	public String getDataPesquisa() {
		return textData.getText();
	}
}
