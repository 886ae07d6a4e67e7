/*
 * Holds one branch-to-operator link and converts it to and from an XML fragment with JAXB. Only
 * the branch code and the operator code go into the XML, as `filial` and `codOperadora` under
 * `relacionamento`. The description is transient, and its getter fills it lazily from the database
 * when it is empty and the code is all digits. On failure the conversions report through
 * `ErrorLogger` and return an empty string or null.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * DTO para carregar dados XML do relacionamento entre filiais e operadoras.
 *
 */
@XmlRootElement(name = FilialOperadoraRelacionamentoDTO.TAG_RELACIONAMENTO)
@XmlAccessorType(XmlAccessType.FIELD)
public class FilialOperadoraRelacionamentoDTO {
    /**
     * Also serves as the root element name in the annotation above, so both stay the same.
     */
    public static final String TAG_RELACIONAMENTO = "relacionamento";

    @XmlElement(name = "filial")
    private String codigoFilial;

    /**
     * Excluded from XML, so an object built by `xmlParaObjeto` has no description until the getter
     * looks it up.
     */
    @XmlTransient
    private String descricaoFilial;

    @XmlElement(name = "codOperadora")
    private String codigoOperadora;

    public FilialOperadoraRelacionamentoDTO() {
    }

    public FilialOperadoraRelacionamentoDTO(String codigoFilial, String descricaoFilial, String codigoOperadora) {
	this.codigoFilial = codigoFilial;
	this.descricaoFilial = descricaoFilial;
	this.codigoOperadora = codigoOperadora;
    }

    /**
     * @return the codigoFilial
     */
    public String getCodigoFilial() {
	return codigoFilial;
    }

    /**
     * @param codigoFilial
     *            the codigoFilial to set
     */
    public void setCodigoFilial(String codigoFilial) {
	this.codigoFilial = codigoFilial;
    }

    /**
     * @return the descricaoFilial
     */
    public String getDescricaoFilial() {
	// o código entra direto no filtro SQL, por isso só aceita dígitos
	if (Funcoes.textoVazio(descricaoFilial) && !Funcoes.textoVazio(codigoFilial) && codigoFilial.trim().matches("\\d+")) {
	    try {
		// The result is stored in the field, so later calls skip the query; if the query fails,
		// the field keeps its empty value and the method returns it.
		descricaoFilial = DBUtil.getDescricao("select fil_descricao from filiais_postocoleta", "fil_codigo = " + codigoFilial, "fil_descricao");

	    } catch (SQLException e) {
		ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carrega a descrição da filial.\n" + e.getMessage(), e.getStackTrace());
	    }
	}
	return descricaoFilial;
    }

    /**
     * @param descricaoFilial
     *            the descricaoFilial to set
     */
    public void setDescricaoFilial(String descricaoFilial) {
	this.descricaoFilial = descricaoFilial;
    }

    /**
     * @return the codigoOperadora
     */
    public String getCodigoOperadora() {
	return codigoOperadora;
    }

    /**
     * @param codigoOperadora
     *            the codigoOperadora to set
     */
    public void setCodigoOperadora(String codigoOperadora) {
	this.codigoOperadora = codigoOperadora;
    }

    /**
     * `JAXB_FRAGMENT` omits the XML declaration, so the result is just the indented
     * `relacionamento` element, which makes it suitable for embedding in larger documents.
     */
    public String objetoParaXml() {
	try {
	    JAXBContext context = JAXBContext.newInstance(FilialOperadoraRelacionamentoDTO.class);
	    Marshaller marshaller = context.createMarshaller();
	    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
	    marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
	    StringWriter writer = new StringWriter();
	    marshaller.marshal(this, writer);

	    return writer.toString();
	} catch (JAXBException e) {
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carrega dados do XML.\n" + e.getMessage(), e.getStackTrace());
	}
	// An empty string signals that marshalling failed and the error has already been shown.
	return "";
    }

    /**
     * Ignores the state of the object it is called on and returns a new instance parsed from the
     * string.
     */
    public FilialOperadoraRelacionamentoDTO xmlParaObjeto(String xml) {
	try {
	    JAXBContext context = JAXBContext.newInstance(FilialOperadoraRelacionamentoDTO.class);
	    Unmarshaller u = context.createUnmarshaller();
	    // leitor sem DTD nem entidades externas
	    XMLInputFactory factory = XMLInputFactory.newFactory();
	    // Parses through a StAX reader with external entities and DTDs turned off, rather than
	    // handing the raw string to the unmarshaller.
	    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	    factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
	    XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(xml));
	    return (FilialOperadoraRelacionamentoDTO) u.unmarshal(reader);
	} catch (JAXBException | XMLStreamException e) {
	    ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carrega dados do XML.\n" + e.getMessage(), e.getStackTrace());
	}
	// Null means parsing failed and the error was already reported.
	return null;
    }
}
