package evtevex.util;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.camera.VisualizarVideo;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;

/**
 * Label utilizado para exibir a foto do paciente, com opções de captura via câmera ou impressão digital.
 * Este Label pode ser usado para consulta e cadastro.
 * 
 */
public class LabelFotoCaptura extends JLabel implements ActionListener {

    private JLabel imagemCamera = new JLabel(ImagemUtils.carregaImagemEvtevex("recepcao/cad_paciente_photo.png"));
    private JLabel imagemDigital = new JLabel(ImagemUtils.carregaImagemEvtevex("recepcao/cad_paciente_finger.png"));
    private JPopupMenu menuCapturar = new JPopupMenu();
    private JMenu menuImpressaoDigital = ComponenteFactory.novoJMenu(menuCapturar, "Impressão digital",'\0');
    private JMenuItem menuCapturarImpressaoDigital = ComponenteFactory.novoJMenuItem(menuImpressaoDigital, "Adicionar/Alterar", this);
    private JMenuItem menuRemoverImpressaoDigital = ComponenteFactory.novoJMenuItem(menuImpressaoDigital, "Remover", this);
    private JMenuItem menuVerificarImpressaoDigital = ComponenteFactory.novoJMenuItem(menuImpressaoDigital, "Verificar", this);
    /**
     * Both flags are read once, at construction. A missing parameter or the "Sem câmera" / "Sem
     * biometria" value hides that icon for the life of the label.
     */
    private boolean mostrarCapturaFoto =
        ParametrosLocais.getParametro("cameraCaptura") != null
         && ! ParametrosLocais.getParametro("cameraCaptura").equals("Sem câmera");
    private boolean mostrarImpressaoDigital =
        ParametrosLocais.existeParametro("biometriaCaptura")
        && !ParametrosLocais.getParametro("biometriaCaptura").equals("Sem biometria");
    private ImageIcon fotoPaciente;
    private String impressaoDigital = null;
    private FrmCadPadrao frame;
    private MouseMotion motionListener;
    private MouseListener mouseListener;
    private ArrayList<LabelFotoCapturaListener> listeners = new ArrayList<LabelFotoCapturaListener>();
    
    /**
     * The icons are children of the label itself. Their mouse listeners are attached only by
     * controlaCampos, so the icons do not respond until it is called with true.
     */
    public LabelFotoCaptura(FrmCadPadrao f) {
        frame = f;
        add(imagemCamera);
        add(imagemDigital);
        imagemCamera.setVisible(mostrarCapturaFoto);
        imagemDigital.setVisible(mostrarImpressaoDigital);

        /*
         * Listener responsavel pela movimentacao do mouse sobre os icones. Faz a mudanca do cursor.
         */
        motionListener = new MouseMotion();

        /*
         * Listener responsavel pelo pressionamento do mouse sobre os icones. Abre a captura de video da camera
         * ou exibe o menu de opcoes da biometria.
         */
        mouseListener = new MouseListener();
    }
    
    /**
     * Controla habilitação dos componentes de captura de imagem e digital de acordo com o status passado.
     * 
     * @param status
     */
    public void controlaCampos(boolean status) {
        imagemCamera.setEnabled(status);
        imagemDigital.setEnabled(status);

        // Only visible icons are touched. Disabling removes every mouse and motion listener on the
        // icon, not just the two created here.
        if (imagemCamera.isVisible()) {
            if (imagemCamera.isEnabled()) {
                imagemCamera.addMouseMotionListener(motionListener);
                imagemCamera.addMouseListener(mouseListener);
            }
            else {
                for (MouseMotionListener mml : imagemCamera.getMouseMotionListeners()) {
                    imagemCamera.removeMouseMotionListener(mml);
                }
                for (java.awt.event.MouseListener ml : imagemCamera.getMouseListeners()) {
                    imagemCamera.removeMouseListener(ml);
                }
            }
        }
        if (imagemDigital.isVisible()) {
            if (imagemDigital.isEnabled()) {
                imagemDigital.addMouseListener(mouseListener);
                imagemDigital.addMouseMotionListener(motionListener);
            }
            else {
                for (MouseMotionListener mml : imagemDigital.getMouseMotionListeners()) {
                    imagemDigital.removeMouseMotionListener(mml);
                }
                for (java.awt.event.MouseListener ml : imagemDigital.getMouseListeners()) {
                    imagemDigital.removeMouseListener(ml);
                }
            }
        }
    }

    /**
     * Coloca a foto no label. Quando não há foto, exibe a mensagem <b>( "Clique para <br>adicionar <br>imagem" )</b> com borda.
     * 
     * @param img
     * 
     */
    private void colocaFoto(ImageIcon img) {
        this.setFotoPaciente(img);

        if (this.getFotoPaciente() == null) {
            this.setText("<html><div align=center>" + "Clique para <br>" + "adicionar <br>" + "imagem" + "</div></html>");
            this.setBorder(new TitledBorder(""));
        }
        else {
            // The icon is cleared first so that the label registers a change even when the same
            // ImageIcon instance is set again.
            this.setIcon(null);
            this.setIcon(this.getFotoPaciente());
            this.setBorder(null);
            this.setText("");
        }
    }

    /**
     * Reposiciona os icones de camera e digital no canto inferior direito.
     *@see JComponent#revalidate()
     */
    @Override
    public void revalidate() {
        super.revalidate();

        // Overridden methods can run during the JLabel superclass constructor, before field
        // initializers. The null checks cover that moment.
        if (imagemCamera != null) {
            // Both icons are offset from the bottom-right corner. For a 150x200 label, the camera
            // icon goes to (90,170) and the fingerprint icon to (120,170).
            imagemCamera.setBounds(getWidth() - 60, getHeight() - 30, imagemCamera.getIcon().getIconWidth(), imagemCamera.getIcon().getIconHeight());
        }
        if (imagemDigital != null) {
            imagemDigital.setBounds(getWidth() - 30, getHeight() - 30, imagemDigital.getIcon().getIconWidth(), imagemDigital.getIcon().getIconHeight());
        }
    }

    /**
     *<b>Captura a impressão digital através da biblioteca biometria. </b> <br>
     *<br>
     * O valor capturado é uma <b>String</b>; se a captura não retornar valor, a impressão digital atual é mantida.<br>
     * <br>
     * Se <i>verificar</i> for verdadeiro e houver impressão digital, chama o metodo <code>verificarImpressaoDigital()</code><font color="blue"> ("true") </font>para confirmação.
     * 
     * 
     */
    private void capturarImpressaoDigital(boolean verificar) {
        if (mostrarImpressaoDigital) {
            short id = Biometria.getDispositivo(ParametrosLocais.getParametro("biometriaCaptura"));

            // A negative id means no device matched the configured name, and nothing is captured.
            if (id > -1) {
                String aux = Biometria.capturar(id, true);

                // A null capture keeps the previous fingerprint. Verification still runs if an
                // older one exists.
                if (aux != null) {
                    setImpressaoDigital(aux);
                }

                if (verificar && getImpressaoDigital() != null) {
                    verificarImpressaoDigital(true);
                }
            }
        }
    }

    /**
     *<b> Verificar a impressão digital do paciente.</b> <br>
     * <br>
     * Caso não haja impressão digital, pergunta se deseja adicionar uma. Havendo impressão digital, esta será verificada
     * com a biblioteca de biometria.<br>
     * 
     * @param isRepetindo
     *            <br>
     *            <p>
     *            Parâmetro para avisar se está repetindo ou não a impressão digital verificada, ou seja, se tiver sido adicionado uma digital e for verificar automáticamente (logo em seguida),
     *            <i> isRepetindo </i> é <b> true </b>.
     * 
     *            <br>
     *            </p>
     * 
     */
    private void verificarImpressaoDigital(boolean isRepetindo) {
        // This stays -1 when a fingerprint already exists. It becomes YES_OPTION only when the
        // user chose to add one here.
        int resp = -1;

        if (mostrarImpressaoDigital) {
            if (Funcoes.textoVazio(getImpressaoDigital())) {
                resp = Funcoes.mensagem(frame, "Não há uma impressão digital informada para o paciente.\n" + "Deseja adicionar uma impressão digital?", Funcoes.MENSAGEM_PERGUNTA);

                if (resp != JOptionPane.YES_OPTION) {
                    return;
                }

                capturarImpressaoDigital(false);
            }

            // The user accepted, but the capture may have returned nothing. In that case there is
            // nothing to verify.
            if (getImpressaoDigital() == null) {
                return;
            }
            short id = Biometria.getDispositivo(ParametrosLocais.getParametro("biometriaCaptura"));

            if (id > -1) {
                // so mostro mensagem de 'informe a digital novamente' se tiver
                // adicionando agora a digital para o paciente ou se esse for o
                // segundo
                // try para capturar a digital. Se tiver null existe digital
                // cadastrada e na primeira tentativa o codigo de baixo funciona
                // como try.
                if ((resp != JOptionPane.YES_OPTION) && !isRepetindo) {
                    Funcoes.mensagem(frame, "Informe a digital do paciente.", Funcoes.MENSAGEM_INFORMACAO);
                }
                else {
                    Funcoes.mensagem(frame, "Informe a digital novamente para confirmar.", Funcoes.MENSAGEM_INFORMACAO);
                }

                try {
                    if (!Biometria.verificar(id, impressaoDigital, true)) {
                        Funcoes.mensagem(frame, "A impressão digital informada NÃO confere com a impressão digital já gravada.", Funcoes.MENSAGEM_AVISO);
                    }
                    else {
                        Funcoes.mensagem(frame, "A impressão digital coincide.", Funcoes.MENSAGEM_INFORMACAO);
                    }
                }
                catch (Exception e) {
                    if (isRepetindo) {
                        Funcoes.mensagem(frame, "Impressão digital não informada.", Funcoes.MENSAGEM_AVISO);
                        setImpressaoDigital(null);
                    }
                }
            }
        }
    }

    /**
     *Retorna a foto do paciente do Objeto em questão.
     * 
     * @return - <b><i> ImageIcon </i> </b>
     */
    public ImageIcon getFotoPaciente() {
        return fotoPaciente;
    }

    /**
     * Seta o atributo fotoPaciente.
     * 
     * @param fotoPaciente
     */
    public void setFotoPaciente(ImageIcon fotoPaciente) {
        this.fotoPaciente = fotoPaciente;
    }

    /**
     * Retorna o valor da impressão digital do paciente do Objeto em questão.
     * 
     * @return em forma de <i>String</i>
     */
    public String getImpressaoDigital() {
        return impressaoDigital;
    }

    /**
     * Seta o atributo da impressão digital do paciente.
     * 
     * @param impressaoDigital
     *            - Tipo <i>String</i>
     */
    public void setImpressaoDigital(String impressaoDigital) {
        this.impressaoDigital = impressaoDigital;
    }

    /**
     * 
     *@see ActionListener#actionPerformed(ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == menuCapturarImpressaoDigital) {
            capturarImpressaoDigital(true);
        }
        else if (e.getSource() == menuRemoverImpressaoDigital) {
            int resp = Funcoes.mensagem(frame, "Confirma a exclusão da impressão digital?", Funcoes.MENSAGEM_PERGUNTA);
            if (resp == JOptionPane.YES_OPTION) {
                setImpressaoDigital(null);
            }
        }
        else {
            // This branch handles the "Verificar" item and any other source not matched above.
            verificarImpressaoDigital(false);
        }
    }

    /**
     * Ajusta o cursor do componente em que o mouse está. <br>
     * Efetiva o Evento de <code>MouseMoved</code> da interface <b><i> MouseMotionListener </i> </b>.</br>
     * 
     */
    private class MouseMotion extends MouseMotionAdapter {

        @Override
        public void mouseMoved(MouseEvent e) {

            // The hand cursor is set first. It is reverted to the default when this outer label's
            // own cursor is not the default one.
            if (e.getSource() == imagemCamera) {
                imagemCamera.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            else {
                imagemDigital.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            if (e.getSource() == imagemCamera) {
                if (!getCursor().equals(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR))) imagemCamera.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            else {
                if (!getCursor().equals(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR))) imagemDigital.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Efetiva o Evento de <code>MousePressed</code> da interface <b><i> MouseListener </i> </b>.</br>
     */

    private class MouseListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.getSource() == imagemCamera) {
                VisualizarVideo video;

                // The top-level ancestor is expected to be a Frame or a JDialog. Any other type
                // fails the cast.
                if (frame.getTopLevelAncestor() instanceof Frame) {
                    video = new VisualizarVideo((Frame) frame.getTopLevelAncestor());
                }
                else {
                    video = new VisualizarVideo((JDialog) frame.getTopLevelAncestor());
                }

                video.setVisible(true);

                // Listeners are notified only when the dialog reports success and the photo has
                // been placed.
                if (video.isOk()) {
                    colocaFoto(video.getImageIcon());
                    for (LabelFotoCapturaListener l:listeners) l.fotoCapturada();
                }
                // MouseEvent objects are shared among listeners, so the cleared source keeps later
                // listeners from acting on this press.
                e.setSource(null);

            }
            else if (e.getSource() == imagemDigital) {
                // The popup opens just below the fingerprint icon, in its parent's coordinates.
                menuCapturar.show(imagemDigital.getParent(), imagemDigital.getX(), imagemDigital.getY() + imagemDigital.getHeight());
                e.setSource(null);
            }
        }
    }
    
    public void addFotoCapturaListener( LabelFotoCapturaListener l ) {
        // Listeners equal to one already registered are ignored, so each is notified once.
        if (! listeners.contains(l)) listeners.add(l);
    }
    

}
