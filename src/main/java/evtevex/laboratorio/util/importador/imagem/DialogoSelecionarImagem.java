/*
 * Dialog that shows candidate images as PanelImagem tiles and returns the ones the user selects.
 * Images come from a directory or from callers through adicionaImagem. The directory is loaded at
 * construction from diretorioInicial and reloaded whenever the user picks another folder with the
 * button or F2. The imagens list is the shared state: loading clears and refills it,
 * posicionaImagens rebuilds the tile grid from it, and the getters read the selection from it
 * after the dialog closes. Callers add images before setVisible(true), because showing the dialog
 * lays the tiles out.
 */
package evtevex.laboratorio.util.importador.imagem;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class DialogoSelecionarImagem extends AbstractDialogoOKCancelar {

    /**
     * Read-only, so the path changes only through the chooser, which the button or F2 in this
     * field opens.
     */
    private TTextField textDiretorio = new TTextField();

    private JButton buttonDiretorio = ComponenteFactory.novoJButton(this, true);

    /**
     * Tiles in display order; cleared on each directory load and appended to by adicionaImagem.
     */
    private ArrayList<PanelImagem> imagens = new ArrayList<PanelImagem>();

    /**
     * Field initializers run after the superclass constructor, so getPanelCentral already works
     * here and iniciar can use this field.
     */
    private JPanel panelCentral = this.getPanelCentral();

    private JPanel panelImagens = new JPanel();

    private SplashMensagem splash = new SplashMensagem();

    /**
     * Null for owners that are neither a JDialog nor a JFrame.
     */
    public static DialogoSelecionarImagem novaInstancia(Object owner,
            String diretorioInicial) {
        if (owner instanceof JDialog) {
            return new DialogoSelecionarImagem((JDialog) owner,
                    "Selecionar imagem", diretorioInicial);
        } else if (owner instanceof JFrame) {
            return new DialogoSelecionarImagem((JFrame) owner,
                    "Selecionar imagem", diretorioInicial);
        }
        return null;
    }

    public DialogoSelecionarImagem(JDialog owner, String titulo,
            String diretorioInicial) {
        super(owner, titulo);
        this.iniciar(owner, diretorioInicial);
    }

    public DialogoSelecionarImagem(JFrame owner, String titulo,
            String diretorioInicial) {
        super(owner, titulo);
        this.iniciar(owner, diretorioInicial);
    }

    private void iniciar(Component owner, String diretorioInicial) {
        this.setSize(new Dimension(465, 500));
        this.setLocationRelativeTo(owner);
        this.getBotaoOK().setText("Selecionar");
        this.textDiretorio.setEditable(false);
        this.textDiretorio.setText(diretorioInicial);
        this.textDiretorio.setPreferredSize(new Dimension(100, 20));
        this.textDiretorio.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                // F2 opens the directory chooser and reloads only when a folder was approved; a
                // cancel leaves the current tiles as they are.
                if (e.getKeyCode() == KeyEvent.VK_F2) {
                    if (pesquisarDiretorio()) {
                        carregarImagensDiretorio(textDiretorio.getText());
                    }
                } else {
                    super.keyPressed(e);
                }
            }
        });
        panelCentral.setLayout(new BorderLayout());
        JPanel panelDiretorio = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        panelDiretorio.add(textDiretorio, c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        panelDiretorio.add(buttonDiretorio, c);
        panelCentral.add(panelDiretorio, BorderLayout.NORTH);
        // The tiles sit in a scroll pane, so any number of rows fits in the fixed 465x500 dialog.
        panelCentral.add(new JScrollPane(this.panelImagens), BorderLayout.CENTER);
        this.textDiretorio.setText(diretorioInicial);
        // Loads the starting directory at once; images that a caller adds afterwards are appended
        // to the same list.
        carregarImagensDiretorio(textDiretorio.getText());
    }

    /**
     * Handles the directory button; every other event source is passed to the superclass handler.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonDiretorio) {
            if (pesquisarDiretorio()) {
                carregarImagensDiretorio(textDiretorio.getText());
            }
        } else {
            super.actionPerformed(e);
        }
    }

    /**
     * Opens a directories-only chooser at the current path and, on approval, writes the chosen
     * path into the field. Returns true only in that case.
     */
    private boolean pesquisarDiretorio() {
        boolean retorno = false;
        JFileChooser file = new JFileChooser(textDiretorio.getText());

        if (null != file) {
            file.setDialogTitle("Selecionar diretório de imagens");
            file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (file.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                retorno = true;
                textDiretorio.setText(file.getSelectedFile().getPath());
            }
        }
        return retorno;

    }

    public void adicionaImagem(String path) {
        this.adicionaImagem(new ImageIcon(path));
    }

    /**
     * Null icons are ignored. A new tile is not shown until posicionaImagens runs again, which
     * setVisible(true) and a directory load both do.
     */
    public void adicionaImagem(ImageIcon image) {
        if (image != null) {
            this.imagens.add(new PanelImagem(image));
        }
    }

    /**
     * Rebuilds the grid on every show so that tiles added after construction appear.
     */
    public void setVisible(boolean b) {
        if (b) {
            this.posicionaImagens();
        }
        super.setVisible(b);
    }

    /**
     * Returns the first selected tile's image in list order, or null when none is selected.
     */
    public ImageIcon getImagemSelecionada() {
        for (PanelImagem img : this.imagens) {
            if (img.isSelecionado()) {
                return img.getImagem();
            }
        }
        return null;
    }

    /**
     * Returns all selected images in list order: an empty array, not null, when none is selected.
     */
    public ImageIcon[] getImagensSelecionadas() {
        ArrayList<ImageIcon> imgs = new ArrayList<ImageIcon>();
        for (PanelImagem img : this.imagens) {
            if (img.isSelecionado()) {
                imgs.add(img.getImagem());
            }
        }
        return imgs.toArray(new ImageIcon[imgs.size()]);
    }

    /**
     * Clears the list, then adds each file in the directory whose extension is jpeg, jpg, gif, png
     * or bmp, in name order, and lays the tiles out. A path that is not an existing directory
     * leaves the list empty and skips the layout.
     */
    private void carregarImagensDiretorio(String diretorio) {
        // The splash is closed in finally, so it disappears even when loading throws.
        this.splash.mostrar("Carregando imagens...");
        this.limparImagens();
        try {
            File f = new File(diretorio);
            if (f.exists() && f.getAbsoluteFile().exists()
                    && f.isDirectory()) {
                ArrayList<File> arquivos = new ArrayList<File>();
                arquivos.addAll(Arrays.asList(f.listFiles(new FileFilter() {

                    // The extension is the text after the last dot in the full path, compared
                    // ignoring case. For /img/Foto.JPG it is JPG, which passes. Directories are
                    // rejected, and so are paths with no dot.
                    public boolean accept(File pathname) {
                        int pos = pathname.getPath().lastIndexOf(".");
                        String extensao = "";
                        if (pos > 0) {
                            extensao = pathname.getPath().substring(
                                    pathname.getPath().lastIndexOf(".") + 1);
                        }
                        return pathname.isFile()
                                && pos > 0
                                && (extensao.equalsIgnoreCase("jpeg")
                                        || extensao.equalsIgnoreCase("jpg")
                                        || extensao.equalsIgnoreCase("gif")
                                        || extensao.equalsIgnoreCase("png") || extensao
                                        .equalsIgnoreCase("bmp"));
                    }
                })));
                if (arquivos != null) {
                    Collections.sort(arquivos, new Comparator<File>() {

                        // Orders by name with String.compareTo, which is case-sensitive: B.png
                        // comes before a.png because uppercase letters sort first.
                        public int compare(File o1, File o2) {
                            return (null != o1 && null != o2) ? o1.getName()
                                    .compareTo(o2.getName()) : 0;
                        }
                    });
                    for (File fs : arquivos) {
                        this.adicionaImagem(new ImageIcon(fs.getAbsolutePath()));
                    }
                }
                this.posicionaImagens();
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e
                    .getMessage(), e.getStackTrace(),
                    "DialogoSelecionarImagem: 156");
        } finally {
            this.splash.apagar();
        }
    }

    private void limparImagens() {
        this.imagens.clear();
    }

    /**
     * Lays the tiles out two per row. The panel is emptied at once, but the tiles are added inside
     * invokeLater, so the grid is filled on the event thread after the current event finishes.
     */
    private void posicionaImagens() {
        final GridBagConstraints c = new GridBagConstraints();
        this.panelImagens.setLayout(new GridBagLayout());
        this.panelImagens.removeAll();
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                c.gridwidth = 1;
                c.gridheight = 1;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.NORTHWEST;
                // RELATIVE is -1, so the first increment below puts the first tile in column 0.
                c.gridx = GridBagConstraints.RELATIVE;
                c.gridy = 0;
                c.insets = new Insets(2, 2, 2, 2);
                int imagensPorLinha = DialogoSelecionarImagem.this.getWidth() / 215;
                for (PanelImagem img : DialogoSelecionarImagem.this.imagens) {
                    // The column goes 0, 1 and then wraps: the third tile finds gridx 2, resets it
                    // to 0 and moves down a row. So tiles 1 and 2 fill row 0, tiles 3 and 4 fill
                    // row 1, and so on.
                    c.gridx++;
                    if (c.gridx > 1) {
                        c.gridx = 0;
                        c.gridy++;
                    }
                    DialogoSelecionarImagem.this.panelImagens.add(img, c);
                }
                // An empty filler spanning both columns takes all the spare space through weights
                // of 1, keeping the tiles packed at the top left.
                c.gridx = 0;
                c.gridy++;
                c.gridwidth = 2;
                c.fill = GridBagConstraints.BOTH;
                c.weightx = 1.0;
                c.weighty = 1.0;
                DialogoSelecionarImagem.this.panelImagens.add(new JPanel(), c);
                // Components were added to a container that may be visible, so revalidate
                // recomputes the layout before the repaint.
                DialogoSelecionarImagem.this.panelCentral.revalidate();
                DialogoSelecionarImagem.this.panelCentral.repaint();
            }
        });
    }

}
