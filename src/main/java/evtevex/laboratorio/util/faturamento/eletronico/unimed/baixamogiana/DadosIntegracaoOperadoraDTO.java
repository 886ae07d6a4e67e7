/*
 * Holds the integration data (operadora, tipo, guia, senha) and converts it to and from XML with
 * JAXB, using integracaoOperadora as the root element. objetoParaXml serialises the current
 * instance. xmlParaObjeto parses a string into a new instance and leaves this one untouched, so it
 * can be called on any instance, even an empty one. Both methods report JAXB failures through
 * ErrorLogger instead of throwing.
 */
package evtevex.laboratorio.util.faturamento.eletronico.unimed.baixamogiana;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

@XmlRootElement(name = "integracaoOperadora")
@XmlAccessorType(XmlAccessType.FIELD)
public class DadosIntegracaoOperadoraDTO {
	

	/**
	 * Because of nillable, a null field is written as an empty element marked xsi:nil instead of
	 * being left out of the XML.
	 */
	@XmlElement(nillable = true)
	private String operadora;
	
	@XmlElement(nillable = true)
	private String tipo;
	
	@XmlElement(nillable = true)
	private String guia;
	
	@XmlElement(nillable = true)
	private String senha;

	public DadosIntegracaoOperadoraDTO() { }
		

	public DadosIntegracaoOperadoraDTO(String operadora, String tipo, String guia, String senha) {
		super();
		this.operadora = operadora;
		this.tipo = tipo;
		this.guia = guia;
		this.senha = senha;
	}


	public String getOperadora() {
		return operadora;
	}


	public void setOperadora(String operadora) {
		this.operadora = operadora;
	}


	public String getTipo() {
		return tipo;
	}


	public void setTipo(String tipo) {
		this.tipo = tipo;
	}


	public String getGuia() {
		return guia;
	}


	public void setGuia(String guia) {
		this.guia = guia;
	}


	public String getSenha() {
		return senha;
	}


	public void setSenha(String senha) {
		this.senha = senha;
	}

	/**
	 * Returns false only when tipo is "C" in any case, such as "c". A null tipo or any other
	 * value, like "A", returns true.
	 */
	public Boolean permitirExecucaoGuia() {

		if (tipo == null) {
			return true;
		}

		if (tipo.equalsIgnoreCase("C")) {
			return false;
		}

		return true;
	}

	public String objetoParaXml() {

		try {
			// A new JAXBContext is created on each call, so nothing is kept between calls.
			JAXBContext context = JAXBContext.newInstance(DadosIntegracaoOperadoraDTO.class);
			Marshaller marshaller = context.createMarshaller();

			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// JAXB_FRAGMENT leaves out the XML declaration at the start of the output.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);

			StringWriter writer = new StringWriter();
			marshaller.marshal(this, writer);

			return writer.toString();

		} catch (JAXBException e) {

			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carrega dados do XML.\n" + e.getMessage(), e.getStackTrace());

			// On failure the caller gets an empty string, not null.
			return "";
		}

	}

	public DadosIntegracaoOperadoraDTO xmlParaObjeto(String xml) {

		try {
			JAXBContext context = JAXBContext.newInstance(DadosIntegracaoOperadoraDTO.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			// Leitor sem DTD nem entidades externas
			XMLInputFactory factory = XMLInputFactory.newFactory();
			// DTD support and external entities are switched off before the text is read, so the
			// input cannot pull in declared or external content.
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(xml));
			// The cast holds because the context was built for this class alone.
			return (DadosIntegracaoOperadoraDTO) unmarshaller.unmarshal(reader);
		} catch (JAXBException | XMLStreamException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carrega dados do XML.\n" + e.getMessage(), e.getStackTrace());
		}
		// Reached only after a failure has been shown to the user, so callers must handle null.
		return null;
	}

}
