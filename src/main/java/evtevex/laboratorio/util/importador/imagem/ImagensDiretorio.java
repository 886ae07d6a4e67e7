/*
 * Image importer that lets the user pick images from a folder through a selection dialog.
 * configurar edits the stored folder path, and setXML and getXML carry that path to and from a
 * small XML fragment. selecionarImagem opens the picker, keeps the whole confirmed selection for
 * imagensSelecionadas and returns the single chosen image.
 */
package evtevex.laboratorio.util.importador.imagem;

import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import javax.swing.ImageIcon;

public class ImagensDiretorio extends AbstractImportadorImagem {

	private String enderecoDiretorio = "";
	/**
	 * Starts as an empty array so imagensSelecionadas never returns null before a selection; it is
	 * replaced only when the picker is confirmed.
	 */
	private ImageIcon[] imagens = new ImageIcon[0];

	public ImageIcon selecionarImagem(String codigoImagem) {
		// The picker opens at the folder taken from the local parameters, not at the
		// enderecoDiretorio field.
		DialogoSelecionarImagem d = DialogoSelecionarImagem.novaInstancia(Laboratorio.getInstancia(), buscaDiretorioInicial());
		d.setVisible(true);
		// A cancelled picker returns null and leaves the previous selection in imagens untouched.
		if (d.getOK()) {
			imagens = d.getImagensSelecionadas();
			return d.getImagemSelecionada();
		}
		return null;
	}

	public boolean configurar() {
		ConfigurarDiretorio conf = ConfigurarDiretorio.novaInstancia(Laboratorio.getInstancia());
		if(conf != null){
			conf.setDiretorio(enderecoDiretorio);
			conf.setVisible(true);
			if (conf.getOK()) {
				enderecoDiretorio = conf.getDiretorio();
				return true;
			}
		}
		return false;
	}

	private String buscaDiretorioInicial(){
		// The path is read from the enderecoDiretorio tag inside the local parameter; if the
		// parameter or that tag is empty, the current directory "." is used.
		String dir = ParametrosLocais.getParametro("importadorImagemDigitacao");
		String d = "";
		if(!Funcoes.textoVazio(dir) && (!Funcoes.textoVazio(d = StringUtil.getValor(dir, "enderecoDiretorio")))){
			return d;
		}
		return ".";
	}

	public void setXML(String xml) {
		if (xml != null) {
			// An empty or missing tag keeps the current path instead of clearing it.
			if (!Funcoes.textoVazio(StringUtil.getValor(xml, "enderecoDiretorio")))
				enderecoDiretorio = StringUtil.getValor(xml, "enderecoDiretorio");//$NON-NLS-1$
		}
	}

	public String getXML() {
		return "<enderecoDiretorio>" + enderecoDiretorio + "</enderecoDiretorio>";//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	}

	public ProtocoloImportarImagem getProtocolo() {
		return ProtocoloImportarImagem.DIRETORIO;
	}

	public ImageIcon[] imagensSelecionadas() {
		return imagens;
	}
}
