/*
 * Edits a field's reference values, the four limits labelled Mínimo Absurdo, Mínimo Normal, Máximo
 * Normal and Máximo Absurdo, held by a ValoresReferencia. The editor shows them as a label; its
 * "..." button works only while exactly one Campo, ReguaReferencial or Expressao is edited, takes
 * that component's mask, alignment and type code, and opens the modal DialogoValorReferencia. The
 * dialog shows one masked field per limit, builds a new ValoresReferencia from them on OK and
 * keeps it only if validation passes; the editor then stores it, relabels and fires its change
 * listeners.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.ValoresReferencia;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.configurador.componente.ReguaReferencial;
import evtevex.util.DocumentoMascara;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class EditorValorReferencia extends evtevex.laboratorio.configurador.propriedade.Editor {
	private JLabel rotulo = new JLabel();
	private JButton botao = new JButton("...");
	/**
	 * Current values; null until setValor or the dialog supplies them, and returned as is by
	 * getValor.
	 */
	private ValoresReferencia valores;
	
	public EditorValorReferencia() {
		add(rotulo, BorderLayout.CENTER);
		add(botao, BorderLayout.EAST);
		botao.setPreferredSize(new Dimension(20, 20));
		botao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(componentes.length==1 && (componentes[0] instanceof Campo || componentes[0] instanceof ReguaReferencial || componentes[0] instanceof Expressao)) {
					String mascara = (componentes[0] instanceof Campo) ? ((Campo)componentes[0]).getMascara() : (componentes[0] instanceof Expressao) ? ((Expressao)componentes[0]).getMascara() : ((ReguaReferencial)componentes[0]).getMascara();
					int alin = (componentes[0] instanceof Campo) ? ((Campo)componentes[0]).getAlinhamentoHorizontal() : SwingConstants.RIGHT;
					// Expressao always counts as type 1; novaInstancia accepts only 1 or 3, so a
					// Campo of another type, say 2, gets a null dialog and the click does nothing.
					int tipo = (componentes[0] instanceof Campo) ? ((Campo)componentes[0]).getTipo() : (componentes[0] instanceof Expressao) ? 1 : ((ReguaReferencial)componentes[0]).getTipo();
					
					// An empty mask shows a message instead of the dialog.
					if(!Funcoes.textoVazio(mascara)) {
						DialogoValorReferencia dvr = DialogoValorReferencia.novaInstancia(getTopLevelAncestor(), "Valores de referência", mascara, tipo);
						if(dvr!=null) {
							dvr.setAlinhamentoHorizontal(alin);
							dvr.setValores(valores);
							dvr.setVisible(true);
							if(dvr.ok()) {
								valores=dvr.getValores();
								rotulo.setText(valores.toString());
								fireChangeListener();
							}
						}
					} else
						Funcoes.mensagem(Laboratorio.getInstancia(), "A máscara deve ser configurada.", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
	}
	
	public Object getValor() {
		return valores;
	}
	
	public Object getValorUsuario() {
		if(valores != null)
			return valores.zero() ? "Zero" : valores.toString();
		else
			return "";
	}
	
	public void setValor(Object valor) {
		// Other values, null included, leave the current values and label.
		if(valor instanceof ValoresReferencia) {
			valores = (ValoresReferencia)valor;
			rotulo.setText((String)getValorUsuario());
		}
	}
	
	/**
	 * Modal dialog with one masked text field per limit; ok() stays false unless OK passes
	 * validation.
	 */
	public static class DialogoValorReferencia extends JDialog implements ActionListener, DisposeListener {
		JPanel panelArea = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 3));
		JPanel panelBarra = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		
		JLabel labelMinAbs = new JLabel("Mínimo Absurdo");
		JLabel labelMinNor = new JLabel("Mínimo Normal");
		JLabel labelMaxNor = new JLabel("Máximo Normal");
		JLabel labelMaxAbs = new JLabel("Máximo Absurdo");
		/**
		 * texts and docs are parallel and filled by iniciar in label order: index 0 Mínimo
		 * Absurdo, 1 Mínimo Normal, 2 Máximo Normal, 3 Máximo Absurdo.
		 */
		JTextField texts[] = new JTextField[4];
		DocumentoMascara docs[] = new DocumentoMascara[4];
		
		JButton buttonOk = new JButton("OK");
		JButton buttonCancelar = new JButton("Cancelar");
		
		ValoresReferencia valores;
		int tipo;
		String masc;
		boolean ok = false;
		
		public static DialogoValorReferencia novaInstancia(Object pai, String titulo, String masc, int tipo) {
			// Returns null for a blank mask, a type other than 1 or 3, or a parent that is neither
			// a Frame nor a Dialog.
			if(masc==null || masc.trim().length()<=0 || (tipo!=1 && tipo!=3))
				return null;
			
			if(pai instanceof java.awt.Frame)
				return new DialogoValorReferencia((java.awt.Frame)pai, titulo, masc, tipo);
			else if(pai instanceof java.awt.Dialog)
				return new DialogoValorReferencia((java.awt.Dialog)pai, titulo, masc, tipo);
			else
				return null;
		}
		
		public DialogoValorReferencia(java.awt.Frame pai, String titulo, String masc, int tipo) {
			super(pai, titulo, true);
			// Only a Laboratorio frame parent gets this dialog as a dispose listener; the Dialog
			// constructor below registers nothing.
			if(pai instanceof Laboratorio)
				((Laboratorio)pai).addDisposeListener(this);
			iniciar(tipo, masc);
			ScreenUtil.centralizar(this);
		}
		
		public DialogoValorReferencia(java.awt.Dialog pai, String titulo, String masc, int tipo) {
			super(pai, titulo, true);
			iniciar(tipo, masc);
			ScreenUtil.centralizar(this);
		}
		
		public void setValores(ValoresReferencia valores) {
			this.valores = valores;
			// Each string goes in through its DocumentoMascara; the reference is kept, so
			// getValores returns it untouched after Cancelar.
			String tmp[] = valores.getValores();
			docs[0].setValor(tmp[0]);
			docs[1].setValor(tmp[1]);
			docs[2].setValor(tmp[2]);
			docs[3].setValor(tmp[3]);
		}
		
		public ValoresReferencia getValores() {
			return valores;
		}
		
		public void setAlinhamentoHorizontal(int alin) {
			for(int i=0;i<texts.length;i++) 
				texts[i].setHorizontalAlignment(alin);
		}
		
		public boolean ok() {
			return ok;
		}
		
		/**
		 * Cancelar just closes, leaving ok false and valores as given.
		 */
		public void actionPerformed(ActionEvent e) {
			Object origem = e.getSource();
			if(origem == buttonOk) {
				// A null instance, or one failing validar, leaves the dialog open with ok still
				// false.
				ValoresReferencia val = ValoresReferencia.novaInstancia(tipo, masc);
				if(val!=null) {
					val.setValores(new String[] {docs[0].getValor(), docs[1].getValor(), docs[2].getValor(), docs[3].getValor()});
					if(validar(val)) {
						valores=val;
						ok=true;
						dispose();
					}
				}
			} else if(origem == buttonCancelar)
				dispose();
		}
		
		private boolean validar(ValoresReferencia vlr) {
			// Values reported as zero skip the range checks.
			if(vlr.zero())
				return true;
			
			// Codes 7, 8 and 9 each show a message and focus the field it names, for example 8
			// focuses texts[2], Máximo Normal; any other code is accepted.
			switch(vlr.validar()) {
			case 7:
				Funcoes.mensagem(this, "Mínimo normal deve ser maior ou igual ao mínimo absurdo.", JOptionPane.INFORMATION_MESSAGE);
				ScreenUtil.requisitarFoco(texts[1]);
				return false;
				
			case 8:
				Funcoes.mensagem(this, "Máximo normal deve ser maior que o mínimo normal.", JOptionPane.INFORMATION_MESSAGE);
				ScreenUtil.requisitarFoco(texts[2]);
				return false;
				
			case 9:
				Funcoes.mensagem(this, "Máximo absurdo deve ser maior ou igual ao máximo normal.", JOptionPane.INFORMATION_MESSAGE);
				ScreenUtil.requisitarFoco(texts[3]);
				return false;
			}
			return true;
		}
		
		private void iniciar(int tipo,String masc) {
			// tipo and masc are kept for building the ValoresReferencia on OK.
			this.tipo = tipo;
			this.masc = masc;
			
			Funcoes.montaEnter(getContentPane() instanceof JComponent ? (JComponent)getContentPane() : null);

			setSize(new Dimension(510,127));
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(panelArea, BorderLayout.CENTER);
			getContentPane().add(panelBarra, BorderLayout.SOUTH);
			
			// Labels and fields share one 120 by 22 size so their columns match in width.
			Dimension dim = new Dimension(120,22);
			panelArea.add(labelMinAbs);
			panelArea.add(labelMinNor);
			panelArea.add(labelMaxNor);
			panelArea.add(labelMaxAbs);
			for(int i=0;i<texts.length;i++) {
				texts[i] = new JTextField();
				texts[i].setPreferredSize(dim);
				// Each field's document is a DocumentoMascara on the same mask, kept in docs for
				// reading and writing the masked value.
				texts[i].setDocument(docs[i]=new DocumentoMascara(texts[i],masc));
				panelArea.add(texts[i]);
			}
			panelBarra.setBorder(BorderFactory.createEtchedBorder());
			panelBarra.add(buttonOk);
			panelBarra.add(buttonCancelar);
			labelMinAbs.setPreferredSize(dim);
			labelMinAbs.setHorizontalAlignment(SwingConstants.CENTER);
			labelMinNor.setPreferredSize(dim);
			labelMinNor.setHorizontalAlignment(SwingConstants.CENTER);
			labelMaxNor.setPreferredSize(dim);
			labelMaxNor.setHorizontalAlignment(SwingConstants.CENTER);
			labelMaxAbs.setPreferredSize(dim);
			labelMaxAbs.setHorizontalAlignment(SwingConstants.CENTER);
			
			buttonOk.addActionListener(this);
			buttonOk.setMnemonic('O');
			buttonCancelar.addActionListener(this);
			buttonCancelar.setMnemonic('C');
		}
	}
}
