/*
 * Wraps a jar file given as a URL and uses the Main-Class attribute of its manifest to create an
 * `AbstractInterfaceamentoFactory`. The name and interfacing instance come from that factory. Each
 * call to `carregaFabrica` creates a new factory and shows three notice dialogs. Any failure is
 * shown to the user and leaves null results.
 */
package evtevex.laboratorio.interfaceamento;

import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.io.File;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JFrame;

public class JarInterfaceamento{

	JarFile arquivo;

	String nome_arquivo;

	URL url;

	String nome_interfaceamento;

	public JarInterfaceamento(URL url){

		try{

			// `toURI` and the `File` constructor accept only a local file URL. Any other URL
			// throws, and the exception is caught below, leaving every field null.
			File temp = new File(url.toURI());

			arquivo = new JarFile(temp);

			nome_arquivo = temp.getName();

			this.url = url;

			recuperaNomeInterfaceamento();

		}catch(Exception ex){

			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
		}
	}

	public String getNomeArquivoJar(){

		return nome_arquivo;
	}

	private void recuperaNomeInterfaceamento(){

		AbstractInterfaceamentoFactory factory = carregaFabrica();

		if(factory != null){

			nome_interfaceamento = factory.getNomeInterfaceamento();
		}
	}

	public String getNomeInterfaceamento(){

		return nome_interfaceamento;
	}

	/**
	 * Each call builds a new factory and a new interfacing object for the given parent frame.
	 */
	public AbstractInterfaceamento getInstanciaInterfaceamento(JFrame parent){

		AbstractInterfaceamentoFactory factory = carregaFabrica();

		if(factory != null){

			return factory.getInterfaceamento(parent);
		}
		return null;
	}

	@Override
	public String toString(){

		// Null when the factory could not be loaded in the constructor.
		return getNomeInterfaceamento();
	}

    public AbstractInterfaceamentoFactory carregaFabrica(){

		try{

			Manifest mf = arquivo.getManifest();

			if(mf == null){

				throw new Exception("Arquivo jar sem Manifesto...");
			}

			Attributes attribs = mf.getMainAttributes();

			if(attribs == null){

				throw new Exception("Arquivo Manifesto sem main-attributes...");
			}

			String mainClass = attribs.getValue("Main-Class");

			if(mainClass == null){

				throw new Exception("Atributo Main-Class inexistente...");
			}

			// The class named in Main-Class is looked up through the loader that loaded
			// `JarInterfaceamento`, so it must already be reachable from that loader; this code
			// does not add the jar to it.
			ClassLoader loader = JarInterfaceamento.class.getClassLoader();
			Funcoes.mensagem(null,"ClassLoader criado",Funcoes.MENSAGEM_AVISO);

			//Carrega a classe cl que extende AbstractInterfaceamentoFactory
			Class cl = loader.loadClass(mainClass);
			Funcoes.mensagem(null,"Class recuperada",Funcoes.MENSAGEM_AVISO);

			//Instancia a fábrica para o interfaceamento específica do equipamento descrito no jar
			AbstractInterfaceamentoFactory fabrica = (AbstractInterfaceamentoFactory)cl.newInstance();
			Funcoes.mensagem(null,"AbstractInterfaceamentoFactory instanciado",Funcoes.MENSAGEM_AVISO);

			return fabrica;

		}catch(Exception ex){

			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());

			return null;
		}
    }
}
