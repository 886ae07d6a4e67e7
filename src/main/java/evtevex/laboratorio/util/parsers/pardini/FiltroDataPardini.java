/*
 * Modal dialog that collects a date range in dd/MM/yyyy and a time range in HH:mm. When built for
 * file import, it also collects three option flags held as "0"/"1" strings. The caller shows it,
 * checks isOk() once it returns and then reads the values through the getters. The confirm button
 * runs validaCampos and then dataValida, and hides the dialog with isOk set only when both pass;
 * Cancel just hides it. In import mode the flags and the initial date and time start from
 * ParametrosLocais, and the checkbox listeners keep the flags in step with the boxes.
 */
package evtevex.laboratorio.util.parsers.pardini;

import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FiltroDataPardini extends JDialog {
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelTopo = new JPanel(null);

    /**
     * Set to the construction time; in this class it is only read and written through its getter
     * and setter.
     */
    private Date hora = new Date();
    private TTextField txtDataInicial = new TTextField(10, TTextField.DATA);
    private TTextField txtDataFinal = new TTextField(10, TTextField.DATA);
    private TTextField txtHoraInicial = new TTextField(5, TTextField.HORA);
    private TTextField txtHoraFinal = new TTextField(5, TTextField.HORA);

    private JLabel labelDataInicial = new JLabel("Data Inicial:");
    private JLabel labelDataFinal = new JLabel("Data Final:");
    private JLabel labelHoraInicial = new JLabel("Hora Inicial:");
    private JLabel labelHoraFinal = new JLabel("Hora Final:");

    private JButton buttonImportar = new JButton("Consultar");
    private JButton buttonCancelar = new JButton("Cancelar");
    private JCheckBox checkDadosConstantes = new JCheckBox("Dados constantes");
    private JCheckBox checkGraficos = new JCheckBox("Gráficos");
    private JCheckBox checkUnidadeJuntoComValor = new JCheckBox("Unidade junto c/ valor");

    public final static String TAG_DATA_FINAL = "DataFinal";
    public final static String TAG_HORA_FINAL = "HoraFinal";

    private JButton buttonBuscaDataInicial = new JButton();
    private JButton buttonBuscaDataFinal = new JButton();

    /**
     * The flags stay "0" unless import mode loads a saved "1", a checkbox is ticked or a setter
     * changes them.
     */
    private String dadosConstante = "0";
    private String grafico = "0";
    private String unidadeValor = "0";

    private int codigoLabExterno;
    private boolean importarArquivo = false;
    /**
     * Becomes true only after the confirm button passes both validations; Cancel leaves it false.
     */
    private boolean isOk = false;

    public FiltroDataPardini(Frame parent, String title, boolean importarArquivo) {
        // Must be stored before inicializar runs, because it decides the button text, the dialog
        // height, the extra checkboxes and whether saved parameters are read.
        this.importarArquivo = importarArquivo;
        setTitle(title);
        inicializar();
    }

    private void inicializar() {
        setLayout(new BorderLayout());
        // The size that takes effect is the one from setSize: 290x170, raised to 290x220 in import
        // mode so the checkboxes at y 90 to 150 fit.
        setBounds(410, 250, 290, 160);
        setLocationRelativeTo(Laboratorio.getInstancia());
        setPreferredSize(new Dimension(290, 160));
        setSize(290, 170);
        setModal(true);
        setResizable(false);
        isOk = false;
        add(panelBotoes, BorderLayout.SOUTH);
        add(panelTopo, BorderLayout.CENTER);
        panelBotoes.add(buttonImportar);
        panelBotoes.add(buttonCancelar);
        panelTopo.add(labelDataInicial);
        panelTopo.add(txtDataInicial);
        panelTopo.add(buttonBuscaDataInicial);
        panelTopo.add(labelDataFinal);
        panelTopo.add(txtDataFinal);
        panelTopo.add(buttonBuscaDataFinal);
        panelTopo.add(labelHoraInicial);
        panelTopo.add(txtHoraInicial);
        panelTopo.add(labelHoraFinal);
        panelTopo.add(txtHoraFinal);
        
        if (importarArquivo) {
        	setSize(290, 220);
        	buttonImportar.setText("Importar");
	        panelTopo.add(checkDadosConstantes);
	        panelTopo.add(checkGraficos);
	        panelTopo.add(checkUnidadeJuntoComValor);
        }

        // panelTopo has a null layout, so every component needs explicit bounds. Dates sit in the
        // left column, times in the right column at x 150, and each search button sits just right
        // of its date field.
        labelDataInicial.setBounds(5, 5, 130, 14);
        txtDataInicial.setBounds(5, 20, 110, 21);
        buttonBuscaDataInicial.setBounds(116, 20, 20, 20);
        buttonBuscaDataInicial.setFocusable(false);

        labelDataFinal.setBounds(5, 50, 130, 14);
        txtDataFinal.setBounds(5, 64, 110, 21);
        buttonBuscaDataFinal.setBounds(116, 64, 20, 20);
        buttonBuscaDataFinal.setFocusable(false);

        labelHoraInicial.setBounds(150, 5, 130, 14);
        txtHoraInicial.setBounds(150, 20, 110, 21);

        labelHoraFinal.setBounds(150, 50, 130, 14);
        txtHoraFinal.setBounds(150, 64, 110, 21);

        checkDadosConstantes.setBounds(new Rectangle(5, 90, 200, 20));
        checkGraficos.setBounds(new Rectangle(5, 110, 200, 20));
        checkUnidadeJuntoComValor.setBounds(new Rectangle(5, 130, 200, 20));
        
        // Each saved flag applies only in import mode and only when it is non-blank. "1" ticks the
        // box; any other value clears it, so a stored "S" leaves the flag at "0".
        if (importarArquivo && !Funcoes.textoVazio(ParametrosLocais.getParametro("dadosConstantes"))) {
        	if (ParametrosLocais.getParametro("dadosConstantes").equals("1")) {
        		checkDadosConstantes.setSelected(true);
        		this.dadosConstante = "1";
        	} else {
        		checkDadosConstantes.setSelected(false);
        		this.dadosConstante = "0";
        	}        		
        }
        
        if (importarArquivo && !Funcoes.textoVazio(ParametrosLocais.getParametro("grafico"))) {
        	if (ParametrosLocais.getParametro("grafico").equals("1")) {
        		checkGraficos.setSelected(true);
        		this.grafico = "1";
        	} else {
        		checkGraficos.setSelected(false);
        		this.grafico = "0";
        	} 
        }
        
        if (importarArquivo && !Funcoes.textoVazio(ParametrosLocais.getParametro("unidadeValor"))) {
        	if (ParametrosLocais.getParametro("unidadeValor").equals("1")) {
        		checkUnidadeJuntoComValor.setSelected(true);
        		this.unidadeValor = "1";
        	} else {
        		checkUnidadeJuntoComValor.setSelected(false);
        		this.unidadeValor = "0";
        	} 
        }

        // The initial date and time are restored together only if both saved values are non-blank;
        // otherwise both default to the current moment. The final date and time always start
        // empty.
        if (importarArquivo && !Funcoes.textoVazio(ParametrosLocais.getParametro("mostraDataInicial")) 
        		&& !Funcoes.textoVazio(ParametrosLocais.getParametro("mostrarHoraInicial"))) {
        	txtDataInicial.setText(ParametrosLocais.getParametro("mostraDataInicial"));
        	txtHoraInicial.setText(ParametrosLocais.getParametro("mostrarHoraInicial"));
        } else {
        	txtDataInicial.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
        	txtHoraInicial.setText(Funcoes.formataData("HH:mm", new Date())); 
        }            

        // The search buttons, and F2 inside a date field, open the date picker for that field.
        buttonBuscaDataInicial.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	Funcoes.mostraData(txtDataInicial, buttonBuscaDataInicial, panelTopo, true);
            }
        });
        
        buttonBuscaDataFinal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	Funcoes.mostraData(txtDataFinal, buttonBuscaDataFinal, panelTopo, true);
            }
        });

        buttonCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        checkDadosConstantes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (checkDadosConstantes.isSelected()) {
                    dadosConstante = "1";
                } else {
                    dadosConstante = "0";
                }
            }
        });

        checkUnidadeJuntoComValor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (checkUnidadeJuntoComValor.isSelected()) {
                    unidadeValor = "1";
                } else {
                    unidadeValor = "0";
                }
            }
        });

        checkGraficos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (checkGraficos.isSelected()) {
                    grafico = "1";
                } else {
                    grafico = "0";
                }
            }
        });

        // validaCampos must run first, because dataValida parses the text without catching errors.
        // isOk is set before hiding, so the caller blocked on the modal setVisible(true) sees true
        // when the call returns.
        buttonImportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if (!validaCampos()) {
            		return;
            	}          	
            	
            	if (!dataValida()) {
            		return;
            	}                 

                try {                           	
                	isOk = true;
                    setVisible(false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        txtDataInicial.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                	Funcoes.mostraData(txtDataInicial, buttonBuscaDataInicial, panelTopo, true);
                }
            }
        });        

        txtDataFinal.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                	Funcoes.mostraData(txtDataFinal, buttonBuscaDataFinal, panelTopo, true);
                }
            }
        });
        
        buttonBuscaDataInicial.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	Funcoes.mostraData(txtDataInicial, buttonBuscaDataInicial, panelTopo, true);
            }
        });

        buttonBuscaDataFinal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	Funcoes.mostraData(txtDataFinal, buttonBuscaDataFinal, panelTopo, true);
            }
        });
        
        // Every time the dialog appears, the initial date is selected and focused, so typing
        // replaces it.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                txtDataInicial.selectAll();
                ScreenUtil.requisitarFoco(txtDataInicial);
            }
        });       
        
		Funcoes.montaEnter(panelTopo);
		Funcoes.montaEnter(panelBotoes);
        Funcoes.imagemPesquisa(buttonBuscaDataInicial);
        Funcoes.imagemPesquisa(buttonBuscaDataFinal);      
    }

    /**
     * Stops at the first failing check and focuses the offending field. Both dates must be
     * non-blank and pass Funcoes.verificaData. The times are only checked for blankness, and a
     * separate message covers each case: both missing, initial missing or final missing.
     */
    private boolean validaCampos() {     	
    	if (Funcoes.textoVazio(txtDataInicial) || !Funcoes.verificaData(txtDataInicial.getText())) {
    		Funcoes.mensagem(Laboratorio.getInstancia(), "Data incorreta.", Funcoes.MENSAGEM_AVISO);
    		ScreenUtil.requisitarFoco(txtDataInicial);
    		return false;
    	}
    	
    	if (Funcoes.textoVazio(txtDataFinal) || !Funcoes.verificaData(txtDataFinal.getText())) {
    		Funcoes.mensagem(Laboratorio.getInstancia(), "Data incorreta.", Funcoes.MENSAGEM_AVISO);
    		ScreenUtil.requisitarFoco(txtDataFinal);
    		return false;
    	}

    	if (Funcoes.textoVazio(txtHoraInicial.getText()) && Funcoes.textoVazio(txtHoraFinal.getText())) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Hora não informada", Funcoes.MENSAGEM_AVISO);
            txtHoraInicial.grabFocus();
            return false;
        } else if (Funcoes.textoVazio(txtHoraInicial.getText())) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Hora Inicial não informada", Funcoes.MENSAGEM_AVISO);
            txtHoraInicial.grabFocus();
            return false;
        } else if (Funcoes.textoVazio(txtHoraFinal.getText())) {
        	Funcoes.mensagem(Laboratorio.getInstancia(), "Hora Final não informada", Funcoes.MENSAGEM_AVISO);
            txtHoraFinal.grabFocus();
            return false;
        }
    	
    	return true;
    }
    /**
     * Precondition: the fields have passed validaCampos, since Joda's parseDateTime throws
     * IllegalArgumentException on text that does not match its pattern. The range rules are
     * checked in order: start not after end, end not after today, at most 7 days, and on a single
     * day the start time not after the end time.
     */
    private boolean dataValida() {   	
    	DateTimeFormatter formatter = DateTimeFormat.forPattern("dd/MM/yyyy");
    	DateTime dtInicial = formatter.parseDateTime(txtDataInicial.getText());
    	DateTime dtFinal = formatter.parseDateTime(txtDataFinal.getText());

    	formatter = DateTimeFormat.forPattern("HH:mm");
    	DateTime hrInicial = formatter.parseDateTime(txtHoraInicial.getText());
    	DateTime hrFinal = formatter.parseDateTime(txtHoraFinal.getText());
    	
    	// Today in the default time zone.
    	LocalDate localDate = new LocalDate();
    	
    	if (dtInicial.isAfter(dtFinal)) {
    		Funcoes.mensagem(Laboratorio.getInstancia(), "Data inicial maior que data final.", Funcoes.MENSAGEM_AVISO);
    		ScreenUtil.requisitarFoco(txtDataInicial);
    		return false;
    	}
    	
    	// A final date of today is accepted; only a future date is rejected.
    	if (localDate.isBefore(dtFinal.toLocalDate())) {
    		Funcoes.mensagem(Laboratorio.getInstancia(), "Data final maior que data atual", Funcoes.MENSAGEM_AVISO);
    		ScreenUtil.requisitarFoco(txtDataInicial);
    		return false;
    	}
    	
    	// daysBetween counts whole days, so 01/03 to 08/03 gives 7 and passes, while 01/03 to
    	// 09/03 gives 8 and is rejected.
    	if (Days.daysBetween(dtInicial.toLocalDate(), dtFinal.toLocalDate()).getDays() > 7) {
    		Funcoes.mensagem(Laboratorio.getInstancia(), "Período não pode ser superior a 7 dias", Funcoes.MENSAGEM_AVISO);
    		ScreenUtil.requisitarFoco(txtDataInicial);
    		return false;
    	}      
    	
    	// Times matter only when both dates are equal. Both times are parsed with HH:mm onto the
    	// same default date, so comparing them compares time of day: 14:00 to 09:30 on one day is
    	// rejected, but across two days it is allowed.
    	if ((dtInicial.compareTo(dtFinal) == 0) &&
                (hrInicial.isAfter(hrFinal))) {
			Funcoes.mensagem(Laboratorio.getInstancia(), "Hora Inicial Maior que hora final", Funcoes.MENSAGEM_ERRO);
			txtHoraInicial.grabFocus();
			return false;
		}
    	
    	return true;
    }

    public Date getHora() {
        return hora;
    }

    public void setHora(Date hora) {
        this.hora = hora;
    }

    /**
     * The getters return the raw text as typed or picked, in dd/MM/yyyy and HH:mm form.
     */
    public String getDataInicial() {
        return txtDataInicial.getText();
    }

    public String getDataFinal() {
        return txtDataFinal.getText();
    }

    public String getHoraInicial() {
        return txtHoraInicial.getText();
    }

    public String getHoraFinal() {
        return txtHoraFinal.getText();
    }

    public String getDadosConstante() {
        return dadosConstante;
    }

    public void setDadosConstante(String dadosConstante) {
        this.dadosConstante = dadosConstante;
    }

    public String getGrafico() {
        return grafico;
    }

    public void setGrafico(String grafico) {
        this.grafico = grafico;
    }

    public String getUnidadeValor() {
        return unidadeValor;
    }

    public void setUnidadeValor(String unidadeValor) {
        this.unidadeValor = unidadeValor;
    }

	/**
	 * Read this after the modal dialog returns to tell a confirmed range from a cancel.
	 */
	public boolean isOk() {
		return isOk;
	}
    
    
}
