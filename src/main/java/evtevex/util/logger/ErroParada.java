/*
 * Shows a modal dialog that asks the user why the system stopped unexpectedly and stores the
 * answer with the login in the erroparada table. mostraMensagem chooses the owner, and the Salvar
 * button is the only way to close the dialog. An empty reason keeps it open. After a save attempt,
 * whether it succeeds or is rolled back, the dialog is disposed.
 */
package evtevex.util.logger;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class ErroParada extends JDialog implements ActionListener {

	private JButton buttonSalvar = new JButton("Salvar");
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JLabel labelImagem = new JLabel(ImagemUtils.carregaImagemEvtevex("errorlogger.jpg"));	
	private JLabel label1 = new JLabel("O sistema foi finalizado incorretamente. ");
	private JLabel label2 = new JLabel("Um log será gerado para esse evento.");
	private JLabel label3 = new JLabel("Informe o motivo da parada inesperada do sistema");
	private JLabel label4 = new JLabel("para posterior análise e correção do mesmo. ");	
	private JTextArea txtMotivo = new JTextArea();
	private JScrollPane scrollComentario = new JScrollPane(txtMotivo);
	private JPanel panelComentario = new JPanel(new BorderLayout());
	private JPanel panelCentro = new JPanel(new GridBagLayout());
	private GridBagConstraints cons = new GridBagConstraints();
	
	public ErroParada(Dialog owner){
		super(owner);
		try {
			jbInit();
		} catch(Exception ex) {
			// A failed layout build is only printed, so the dialog is still created and may show
			// incomplete.
			ex.printStackTrace();
		}
	}
	
	public ErroParada(Frame owner){
		super(owner);
		try {
			jbInit();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void jbInit() throws Exception {
		this.setName("ErrorLogger");
		this.setLayout(new BorderLayout());		
		this.setTitle("Erro");
		this.setResizable(false);
		// The size is set before centring so that setLocationRelativeTo uses the final dimensions.
		this.setSize(new Dimension(550, 400));
		this.setLocationRelativeTo(this.getParent());
		this.setModal(true);
		// The window's close button does nothing, which makes the user go through salvar.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);				
		this.add(panelBotoes, BorderLayout.SOUTH);		
		this.add(panelCentro, BorderLayout.CENTER);
		panelBotoes.add(buttonSalvar);
		
		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.VERTICAL;
		cons.anchor = GridBagConstraints.NORTH;
		cons.insets = new Insets(5, 3, 0, 5);
		// The image spans seven rows in column 0, next to the four text lines and the reason panel
		// in column 1.
		cons.gridheight = 7;
		labelImagem.setVerticalAlignment(JLabel.TOP);
		panelCentro.add(labelImagem, cons);	
						
		cons.gridx = 1;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.WEST;
		cons.gridheight = 1;
		cons.weightx = 1.0;
		panelCentro.add(label1, cons);	
		
		cons.gridy = 1;
		panelCentro.add(label2, cons);
		cons.gridy = 2;
		panelCentro.add(label3, cons);
		cons.gridy = 3;
		panelCentro.add(label4, cons);

		cons.gridx = 1;
		cons.gridy = 4;
		cons.fill = GridBagConstraints.BOTH;
		// Only the reason panel gets vertical weight, so it takes all the leftover height.
		cons.weighty = 1.0;
		cons.gridwidth = 2;
		panelComentario.setBorder(new TitledBorder("Motivo"));
		panelComentario.add(scrollComentario, BorderLayout.CENTER);		
		panelCentro.add(panelComentario, cons);
		
		buttonSalvar.addActionListener(this);
		buttonSalvar.setMnemonic('S');
		txtMotivo.grabFocus();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	  if (e.getSource() == buttonSalvar) salvar();
	}
	
	private void salvar(){
		if (Funcoes.textoVazio(txtMotivo.getText())){
			Funcoes.mensagem(this, "Motivo da parada do sistema não informado" , Funcoes.MENSAGEM_ERRO);
			txtMotivo.grabFocus();
			return;
		}
		// A wait cursor is shown while the insert and commit run.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		StringBuilder buf = new StringBuilder("insert into erroparada(err_data, err_usuario, err_motivo) values (current_timestamp,'");
		buf.append(StringUtil.textoDB(Variaveis.login)).append("', '");
		buf.append(StringUtil.textoDB(txtMotivo.getText()));
		buf.append("')");
		Statement st = Conexao.getStatement();
		try{
			// The insert runs on the default branch, and its commit through arquivaSQL is skipped
			// if the insert throws.
			Conexao.execute(Variaveis.filialPadrao, st, buf.toString(), true);
			Conexao.arquivaSQL();
		} catch (Exception ex){
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "ErroParada");
			// Rollback errors are ignored so that the dialog still closes.
			try{ Conexao.anulaSQL(); } catch (Exception e){}
		}
		// The cursor is restored and the dialog is disposed whether or not the save worked, so it
		// is not shown again after a failure.
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		dispose();
	}
	
	public static void mostraMensagem(Component owner){
	   ErroParada error = null;		
	   // JFrame owners use the Frame constructor and JDialog owners the Dialog constructor; any
	   // other owner, null included, falls back to Laboratorio.getInstancia().
	   if (owner instanceof JFrame)
		   error = new ErroParada((Frame) owner);
	   else
		   if (owner instanceof JDialog)
			   error = new ErroParada((Dialog) owner);
		   else
			   error = new ErroParada(Laboratorio.getInstancia());				   				
	   // Because the dialog is modal, this call blocks until salvar disposes it.
	   error.setVisible(error != null);
	}

}
