/*
 * Opens a modal dialog that shows the live image of the station camera and captures one frame as a
 * photo. Every Java Media Framework call goes through reflection on the class loader held in jmf,
 * which carregarJMF chooses when iniciarCamera runs from the constructor. The player started there
 * stays open until the window closes. Capturar stores the frame in foto and swaps the video for a
 * still label, and Capturar novamente swaps them back. OK or Cancelar set ok and dispose the
 * dialog, after which the caller reads isOk and getImageIcon.
 */
package evtevex.comum.camera;

import evtevex.comum.ParametrosLocais;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Captura uma foto da câmera da estação. Usa o Java Media Framework (JMF), que não vai junto com
 * o sistema: as classes vêm do classpath ou dos jars da pasta do parâmetro local jmfPath. Sem o
 * JMF ou sem câmera, a tela só mostra o aviso.
 */
public class VisualizarVideo extends JDialog implements ActionListener {

	private JButton buttonCapturar = ComponenteFactory.novoJButton("Capturar", 'C', this);
	private JButton buttonNovamente = ComponenteFactory.novoJButton("Capturar novamente", 'N', this);
	private JButton buttonOK = ComponenteFactory.novoJButton("OK", 'O', this);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'a', this);
	private JPanel panelVideo = new JPanel(new BorderLayout());
	private JLabel labelFoto = new JLabel("", SwingConstants.CENTER);

	/**
	 * Set once by iniciarCamera and used by metodo and capturar for every reflective lookup; if
	 * loading fails it stays null, and no player is created either.
	 */
	private ClassLoader jmf = null;
	// javax.media.Player
	private Object player = null;
	private Component video = null;
	private ImageIcon foto = null;
	private boolean ok = false;

	public VisualizarVideo(Frame owner) {
		super(owner, "Capturar foto", true);
		montaTela();
	}

	public VisualizarVideo(JDialog owner) {
		super(owner, "Capturar foto", true);
		montaTela();
	}

	private void montaTela() {
		setLayout(new BorderLayout());
		add(panelVideo, BorderLayout.CENTER);
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelBotoes.add(buttonCapturar);
		panelBotoes.add(buttonNovamente);
		panelBotoes.add(buttonOK);
		panelBotoes.add(buttonCancelar);
		add(panelBotoes, BorderLayout.SOUTH);
		buttonNovamente.setVisible(false);
		buttonOK.setEnabled(false);
		setSize(new Dimension(400, 380));
		setLocationRelativeTo(getOwner());
		// Disposing from OK or Cancelar and closing the window both fire windowClosed, so the
		// player is released on each way out.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				fecharPlayer();
			}
		});
		// The camera starts while the dialog is still being built, before the caller makes it
		// visible.
		iniciarCamera();
	}

	private void iniciarCamera() {
		try {
			jmf = carregarJMF();
			Class<?> classeFormato = Class.forName("javax.media.format.VideoFormat", true, jmf);
			Class<?> gerenciador = Class.forName("javax.media.CaptureDeviceManager", true, jmf);
			// The device list is requested with a null format argument and is then filtered below
			// by checking each device's formats.
			Vector<?> dispositivos = (Vector<?>) gerenciador.getMethod("getDeviceList", Class.forName("javax.media.Format", true, jmf)).invoke(null, new Object[] { null });
			Object localizador = null;
			// The first device that offers any VideoFormat is used; finding its locator ends both
			// loops.
			for (Object info : dispositivos) {
				Object[] formatos = (Object[]) metodo("javax.media.CaptureDeviceInfo", "getFormats").invoke(info);
				for (Object f : formatos) {
					if (classeFormato.isInstance(f)) {
						localizador = metodo("javax.media.CaptureDeviceInfo", "getLocator").invoke(info);
						break;
					}
				}
				if (localizador != null) {
					break;
				}
			}
			// An empty list, or one with no video device, only shows the warning and leaves player
			// null.
			if (localizador == null) {
				mostrarAviso("Nenhuma câmera foi encontrada nesta estação.");
				return;
			}
			Class<?> manager = Class.forName("javax.media.Manager", true, jmf);
			player = manager.getMethod("createRealizedPlayer", Class.forName("javax.media.MediaLocator", true, jmf)).invoke(null, localizador);
			metodo("javax.media.Player", "start").invoke(player);
			video = (Component) metodo("javax.media.Player", "getVisualComponent").invoke(player);
			if (video == null) {
				mostrarAviso("A câmera não forneceu imagem.");
				return;
			}
			panelVideo.add(video, BorderLayout.CENTER);
		} catch (ClassNotFoundException e) {
			// Reached when carregarJMF or any Class.forName here cannot find the JMF classes in
			// either the classpath or the jars in the jmfPath folder.
			mostrarAviso("Biblioteca de vídeo (JMF) não encontrada. Informe a pasta dela no parâmetro local " + ParametrosLocais.JMF_PATH + ".");
		} catch (Exception e) {
			// Reflective invoke wraps errors in an InvocationTargetException, so the message of
			// the cause is the one shown.
			Throwable causa = e.getCause() != null ? e.getCause() : e;
			mostrarAviso("Não foi possível iniciar a câmera: " + causa.getMessage());
		}
	}

	/**
	 * Classes do JMF do classpath ou, se não estiverem nele, dos jars da pasta jmfPath.
	 */
	private ClassLoader carregarJMF() throws Exception {
		ClassLoader sistema = getClass().getClassLoader();
		try {
			// Only checks that the class is present, without initializing it.
			Class.forName("javax.media.Manager", false, sistema);
			return sistema;
		} catch (ClassNotFoundException e) {
			String pasta = ParametrosLocais.getParametro(ParametrosLocais.JMF_PATH);
			// Without a usable folder the original ClassNotFoundException is rethrown, and
			// iniciarCamera turns it into the jmfPath message.
			if (Funcoes.textoVazio(pasta) || !new File(pasta).isDirectory()) {
				throw e;
			}
			List<URL> jars = new ArrayList<URL>();
			// listFiles returns null on an I/O error; the loader then gets no jars, and the
			// lookups in iniciarCamera fail with ClassNotFoundException.
			File[] arquivos = new File(pasta).listFiles();
			if (arquivos != null) {
				for (File f : arquivos) {
					if (f.getName().toLowerCase().endsWith(".jar")) {
						jars.add(f.toURI().toURL());
					}
				}
			}
			// The system loader is the parent, so classes it can see are found before those in the
			// jars.
			return new URLClassLoader(jars.toArray(new URL[jars.size()]), sistema);
		}
	}

	// método da interface ou classe pública do JMF (as implementações podem não ser públicas)
	private Method metodo(String classe, String nome, Class<?>... tipos) throws Exception {
		return Class.forName(classe, true, jmf).getMethod(nome, tipos);
	}

	/**
	 * The warning replaces the video and disables Capturar. OK is already disabled by montaTela
	 * and is enabled only after a capture, so Cancelar is the way out.
	 */
	private void mostrarAviso(String texto) {
		panelVideo.removeAll();
		panelVideo.add(new JLabel("<html><div align=center>" + texto + "</div></html>", SwingConstants.CENTER), BorderLayout.CENTER);
		buttonCapturar.setEnabled(false);
		panelVideo.revalidate();
	}

	private void capturar() {
		try {
			// The control is looked up by interface name; a null result means the device cannot
			// grab frames.
			Object controle = metodo("javax.media.Player", "getControl", String.class).invoke(player, "javax.media.control.FrameGrabbingControl");
			if (controle == null) {
				Funcoes.mensagem(this, "A câmera não permite capturar a imagem.", Funcoes.MENSAGEM_ERRO);
				return;
			}
			Method grab = Class.forName("javax.media.control.FrameGrabbingControl", true, jmf).getMethod("grabFrame");
			Object buffer = grab.invoke(controle);
			Object formato = metodo("javax.media.Buffer", "getFormat").invoke(buffer);
			Class<?> classeFormato = Class.forName("javax.media.format.VideoFormat", true, jmf);
			Class<?> conversor = Class.forName("javax.media.util.BufferToImage", true, jmf);
			// BufferToImage is built from the frame's own format so that it can decode that buffer
			// into an Image.
			Object btoi = conversor.getConstructor(classeFormato).newInstance(formato);
			Image imagem = (Image) conversor.getMethod("createImage", Class.forName("javax.media.Buffer", true, jmf)).invoke(btoi, buffer);
			if (imagem == null) {
				Funcoes.mensagem(this, "Não foi possível capturar a imagem.", Funcoes.MENSAGEM_ERRO);
				return;
			}
			foto = new ImageIcon(imagem);
			labelFoto.setIcon(foto);
			// The live component leaves the panel, but the player keeps running, so Capturar
			// novamente can put it back.
			panelVideo.remove(video);
			panelVideo.add(labelFoto, BorderLayout.CENTER);
			buttonCapturar.setVisible(false);
			buttonNovamente.setVisible(true);
			buttonOK.setEnabled(true);
			panelVideo.revalidate();
			panelVideo.repaint();
		} catch (Exception e) {
			Throwable causa = e.getCause() != null ? e.getCause() : e;
			Funcoes.mensagem(this, "Não foi possível capturar a imagem: " + causa.getMessage(), Funcoes.MENSAGEM_ERRO);
		}
	}

	private void fecharPlayer() {
		if (player != null) {
			try {
				// Errors while closing are ignored; player is cleared anyway, so a second call
				// does nothing.
				metodo("javax.media.Player", "close").invoke(player);
			} catch (Exception e) {
			}
			player = null;
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonCapturar) {
			capturar();
		} else if (e.getSource() == buttonNovamente) {
			foto = null;
			panelVideo.remove(labelFoto);
			panelVideo.add(video, BorderLayout.CENTER);
			buttonCapturar.setVisible(true);
			buttonNovamente.setVisible(false);
			buttonOK.setEnabled(false);
			panelVideo.revalidate();
			panelVideo.repaint();
		} else if (e.getSource() == buttonOK) {
			// OK without a captured photo leaves ok false.
			ok = foto != null;
			dispose();
		} else if (e.getSource() == buttonCancelar) {
			ok = false;
			dispose();
		}
	}

	/**
	 * Read after the modal setVisible returns; true only when OK closed the dialog with a photo.
	 */
	public boolean isOk() {
		return ok;
	}

	public ImageIcon getImageIcon() {
		return foto;
	}
}
