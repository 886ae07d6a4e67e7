/*
 * Mutable result record with package-visible fields: an ok flag defaulting to false, JSON text, a
 * message, and two JSONObjects.
 */
package evtevex.laboratorio.cadastro.configurador.whatsapp;

import org.json.JSONObject;

public class RetornoTemplate {

	boolean ok = false;
	String json = "";
	String mensagem = "";
	JSONObject jsonErroRetorno = null;
	JSONObject jsonParsed = null;


}
