/*
 * Shows a small status label that switches on and off a background thread, which asks the
 * equipment to send its next exam and then sleeps a set number of milliseconds, over and over. The
 * interval is read from and written to local parameters under auto_tx_time. A value that does not
 * parse falls back to 1000 ms, and that default is saved. The constructor builds the panel, loads
 * the interval and then calls stop(), so auto-send starts switched off. A left click toggles the
 * thread and a right click opens a start/stop/configure menu, both only when Acesso grants the
 * change permission; the configure dialog accepts 100–9999 ms and restarts the thread.
 */
package evtevex.laboratorio.interfaceamento.status;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.util.DialogUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;
import evtevex.util.componentes.BotaoNavegavel;
import evtevex.util.componentes.ListenerAcaoTransfereFoco;
import evtevex.util.componentes.ListenerComponenteSetasNavegacao;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class StatusAutoEnvio extends JPanel {
    /**
     * Permission code passed to Acesso.getAcesso; a left-click toggle or the popup menu appears
     * only when it is granted.
     */
    static final long	ALTERAR_AUTO_ENVIO	= 1001004001l;
    
    static final String	TEMPO_INTERVALO		= "auto_tx_time";
    static final int	TEMPO_DEFAULT		= 1000;

    protected final String		MENSAGEM_LIGADO		= "<html>Clique para desabilitar auto-envio para o equipamento</html>";
    protected final String		MENSAGEM_DESLIGADO	= "<html>Clique para re-iniciar auto-envio para o equipamento</html>";
    
    protected final ImageIcon	ICON_ON	= ImagemUtils.carregaImagemEvtevex("auto_envio_on.png");
    protected final ImageIcon	ICON_OFF = ImagemUtils.carregaImagemEvtevex("auto_envio_off.png");
    
    protected JLabel					label;
    protected int						tempo;
    protected AbstractInterfaceamento	equipamento;
    /**
     * Current sender thread; start() makes a new instance each time, because a Java Thread cannot
     * be started twice.
     */
    protected ThreadEnvio				timer;
    
    protected JPopupMenu				popup_menu	= new JPopupMenu("Auto-Envio");
    protected JMenuItem					menu_start	= new JMenuItem("Iniciar");
    protected JMenuItem					menu_stop	= new JMenuItem("Parar");
    protected JMenuItem					menu_config	= new JMenuItem("Configurar tempo");
    
    
    public StatusAutoEnvio(AbstractInterfaceamento equip) {
		super(new BorderLayout());
		
		try {
			this.equipamento = equip;
			jbInit();
			loadValorTempo ();
			// Calling stop() here leaves auto-send off after construction, and it also starts the
			// equipment's auto-importer, as every stop() does.
			stop();
		} catch (Exception ex) {
		    ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(),"StatusAutoEnvio");
		}
    }
    
    public void jbInit() {
        setLayout(new BorderLayout());
        
        label = new JLabel();
        add(label,BorderLayout.CENTER);
        
        this.setMinimumSize(new Dimension(20,15));
        this.setSize(new Dimension(20,15));
        this.setPreferredSize(new Dimension(20,15));
        
        popup_menu.add(menu_start);
        popup_menu.add(menu_stop);
        popup_menu.add(menu_config);
        
        label.setHorizontalAlignment(label.CENTER);
        label.setFont (new Font("Sans",Font.PLAIN,9));
        label.setIcon(ICON_ON);
        label.setBorder (BorderFactory.createLoweredBevelBorder());
        label.setToolTipText(MENSAGEM_LIGADO);
        
        label.addMouseListener (new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A left click flips the state: it stops a running sender or restarts a stopped
                // one.
                if (e.getButton() == MouseEvent.BUTTON1 &&
                        Acesso.getAcesso(ALTERAR_AUTO_ENVIO)) {
                    if (isRunning())
                        stop();
                    else restart();
                }
            }
            // The popup is checked on both press and release because the event that counts as the
            // popup trigger depends on the platform.
            public void mousePressed(MouseEvent e) {
            	if (e.getButton() == MouseEvent.BUTTON3 && e.isPopupTrigger() &&
            			Acesso.getAcesso(ALTERAR_AUTO_ENVIO))
            		popup_menu.show(e.getComponent(), e.getX(), e.getY());
            }
            public void mouseReleased(MouseEvent e) {
            	if (e.getButton() == MouseEvent.BUTTON3 && e.isPopupTrigger() &&
            			Acesso.getAcesso(ALTERAR_AUTO_ENVIO))
            		popup_menu.show(e.getComponent(), e.getX(), e.getY());
            }
            public void mouseEntered (MouseEvent e) {
                setCursor (new Cursor (Cursor.HAND_CURSOR));
            }
            public void mouseExited (MouseEvent e) {
                setCursor (Cursor.getDefaultCursor());
            }
        });
        
        menu_start.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		start();
        	}
        });
        
        menu_stop.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		stop();
        	}
        });
        
        menu_config.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		config();
        	}
        });
    }
    
    private void loadValorTempo () {
        String configurado = ParametrosLocais.getParametro(TEMPO_INTERVALO);
        
        try {
            // A missing or non-numeric stored value makes parseInt throw, which selects the
            // default below.
            tempo = Integer.parseInt (configurado);
        } catch (Exception ex) {
            tempo = TEMPO_DEFAULT;
            // Writes the default back so that the next load finds a valid number.
            saveValorTempo();
            ParametrosLocais.salvaParametros();
        }
        
        // During construction the timer is still null, so this restart is not reached on the first
        // load.
        if (isRunning())
            restart();
    }
    
    public void saveValorTempo () {
        String novo_tempo = String.valueOf(tempo);
        ParametrosLocais.setParametro(TEMPO_INTERVALO,novo_tempo);
        ParametrosLocais.salvaParametros();
    }
    
    public boolean isRunning() {
        // A thread counts as running only if it exists, is alive and has no interrupt flag set, so
        // this turns false right after interrupt() is called on it.
        return (timer != null && (!timer.isInterrupted()) && timer.isAlive());
    }
    
    public void start () {
        // The tooltip is set before the early return, so it is refreshed even when the sender is
        // already running.
        label.setToolTipText(MENSAGEM_LIGADO);
        
        if (isRunning())
            return;
        
        label.setIcon(ICON_ON);
        menu_stop.setEnabled(true);
        // The thread copies tempo when it is built, so a later change to tempo reaches only new
        // threads; config() therefore calls restart().
        timer = new ThreadEnvio (tempo);
        timer.start();
    }
    
    public void restart () {
        // Interrupting first makes isRunning false, so the start() that follows does not return
        // early and builds a fresh thread.
        if (isRunning())
            timer.interrupt ();
        start();
    }
    
    public void stop () {
        if (isRunning())
            timer.interrupt ();
        
        label.setIcon(ICON_OFF);
        label.setToolTipText(MENSAGEM_DESLIGADO);
        // Stopping auto-send always calls start() on the equipment's auto-import component.
        equipamento.getAutoImport().start();
        
        menu_start.setEnabled(true);
        menu_stop.setEnabled(false);
    }
    
    public void config() {
        ConfigAutoEnvio dlg = new ConfigAutoEnvio(tempo);
        DialogUtil.centerAndShow(dlg,true,false);
        
        if (dlg.getFechouOK()) {
            String digitado = dlg.getValorDigitado();
            // Example: with tempo 1000, typing 500 sets tempo to 500, saves it and restarts the
            // sender; typing 1000 again changes nothing.
            if (!digitado.equals(String.valueOf(tempo))) {
                // This is reached only after OK, whose handler has already parsed the text and
                // checked that it is within 100–9999.
                tempo = Integer.parseInt(digitado);
                saveValorTempo();
                restart();
            }
        }
    }
    
    protected class ThreadEnvio extends Thread {
        private int time;
        
        public ThreadEnvio(int time) {
            // Low priority keeps the send loop from competing with the interface thread.
            setPriority(MIN_PRIORITY);
            this.time = time;
        }
        
        public void run () {
            try {
                while (true) {
                	// The send comes before the sleep, so the first exam goes out as soon as the
                	// thread starts.
                	equipamento.enviarProximoExameAutoEnvio();
                	sleep (time);
                }
            } catch (InterruptedException e) {
            } catch (Exception ex) {
            	// Any failure other than an interrupt ends the loop, shows the error and tells the
            	// user that auto-send has stopped; isRunning turns false once the thread exits.
            	ex.printStackTrace();
                ErrorLogger.mostraMensagem(null,ex.getMessage(),ex.getStackTrace(),"StatusAutoEnvio");
                Funcoes.showErro(null,"O auto-envio de exames será encerrado.");
            }
        }
    }
    
    private class ConfigAutoEnvio extends JDialog {
        String						atual;
        JPanel						panel = (JPanel) getContentPane();
        JLabel						label = new JLabel("Novo tempo [100 - 9999] milissegundos");
        JTextField					field = new TTextField (4,TTextField.INTEIRO);
        JPanel						buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton						button_ok = new BotaoNavegavel("OK",'O');
        JButton						button_cancel = new BotaoNavegavel("Cancelar",'C');
        boolean						fechou_ok = false;
        
        protected ConfigAutoEnvio(int tempo) {
            // The owner is the top-level window that holds this status panel, cast to JFrame.
            super((JFrame) StatusAutoEnvio.this.getTopLevelAncestor(), "Configuração de Intervalo");
            
            try {
            	this.atual = String.valueOf(tempo);
                jbInit();
            } catch (Exception ex) {
                ErrorLogger.mostraMensagem(this,ex.getMessage(),ex.getStackTrace(),"ConfigAutoEnvio");
            }
        }
        
        public void jbInit() {
        	setPreferredSize(new Dimension(330,90));
        	setSize(new Dimension(330,90));
        	setResizable(false);
            
            field.setHorizontalAlignment(JTextField.CENTER);
            field.addActionListener(new ListenerAcaoTransfereFoco());
            field.addKeyListener(new ListenerComponenteSetasNavegacao());
            
            getContentPane().setLayout (new GridBagLayout());
            buttons.add(button_ok);
            buttons.add(button_cancel);
            
            GridBagConstraints c;
            
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.fill = c.HORIZONTAL;
            c.insets = new Insets (9,9,5,5);
            panel.add(label,c);
            
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 0;
            c.fill = c.NONE;
            c.insets = new Insets (9,0,5,9);
            panel.add(field,c);
            
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 1;
            c.gridwidth = 2;
            c.weightx = 1;
            c.fill = c.HORIZONTAL;
            c.insets = new Insets (0,0,5,0);
            panel.add(buttons,c);
            
            field.setPreferredSize(new Dimension(45,17));
            field.setMinimumSize(new Dimension(45,17));
            // The field is preloaded with the current interval, so pressing OK without editing
            // returns the same text and config() leaves everything as it is.
            field.setText(atual);
            
            button_ok.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent e) {
                    int valor = Integer.parseInt(field.getText());
                    // Example: 50 or 10000 shows the alert and returns focus to the field with the
                    // dialog still open; 100 and 9999 are accepted.
                    if (valor < 100 || valor > 9999) {
                        Funcoes.showAlertaOK(null,"Valor deve estar entre 100 e 9999 milissegundos.");
                        field.grabFocus();
                    } else {
                        // The flag is set only here, so Cancel or closing the window leaves
                        // getFechouOK() false and config() ignores the value.
                        fechou_ok = true;
                        dispose();
                    }
                }
            });
            
            button_cancel.addActionListener(new ActionListener () {
                public void actionPerformed (ActionEvent e) {
                    dispose();
                }
            });
        }
        
        public boolean getFechouOK() {
            return fechou_ok;
        }
        
        public String getValorDigitado() {
            // Returns the raw text, which config() compares with tempo as a string before it
            // parses it.
            return field.getText();
        }
    }
}
