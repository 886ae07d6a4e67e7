// Stand-in: base comum dos clientes SOAP gerados pelo Axis 1.4 WSDL2Java que nenhum registro serve.
// Monta a chamada Axis ao endereço dado, com o nome e os parâmetros da operação, e devolve a resposta.
package stubsoap;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.holders.Holder;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.AnyContentType;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BaseDeserializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.message.SOAPHandler;
import org.apache.axis.utils.JavaUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class StubSoap extends org.apache.axis.client.Stub {

	protected StubSoap(URL endereco, javax.xml.rpc.Service servico) {
		super.cachedEndpoint = endereco;
		super.service = servico != null ? servico : new Service();
	}

	/** Chamada com o endereço, usuário, senha, tempo limite e propriedades guardados no stub. */
	protected Call novaChamada() throws RemoteException {
		Call call;
		try {
			call = super._createCall();
		} catch (ServiceException e) {
			throw new AxisFault("Falha ao criar a chamada", e);
		}
		if (super.maintainSessionSet) call.setMaintainSession(super.maintainSession);
		if (super.cachedUsername != null) call.setUsername(super.cachedUsername);
		if (super.cachedPassword != null) call.setPassword(super.cachedPassword);
		if (super.cachedEndpoint != null) call.setTargetEndpointAddress(super.cachedEndpoint);
		if (super.cachedTimeout != null) call.setTimeout(super.cachedTimeout);
		if (super.cachedPortName != null) call.setPortName(super.cachedPortName);
		for (Map.Entry<Object, Object> p : super.cachedProperties.entrySet()) {
			call.setProperty((String) p.getKey(), p.getValue());
		}
		return call;
	}

	/** Chamada avulsa (proxies) ao endereço dado. */
	public static Call chamada(String endereco) throws RemoteException {
		if (endereco == null) throw new AxisFault("Endereço do web service não informado");
		try {
			Call call = (Call) new Service().createCall();
			call.setTargetEndpointAddress(new URL(endereco));
			return call;
		} catch (ServiceException | MalformedURLException e) {
			throw new AxisFault(e.getMessage(), e);
		}
	}

	/**
	 * Executa a operação (document/literal; WRAPPED embrulha os parâmetros no elemento da operação).
	 * parametros: trios nome, classe, valor; um Holder é parâmetro de saída e recebe o valor devolvido.
	 */
	public static Object chamar(Call call, Style estilo, String ns, String operacao, Class<?> retorno,
			Object... parametros) throws RemoteException {
		call.setOperationStyle(estilo);
		call.setOperationUse(Use.LITERAL);
		call.setEncodingStyle(null);
		call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
		call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		call.setUseSOAPAction(true);
		// A generated Axis stub takes the SOAPAction from the WSDL; here it is always built as
		// namespace, slash, operation, so namespace "ns" with operation "Op" gives "ns/Op", and
		// "ns/" also gives "ns/Op".
		call.setSOAPActionURI(ns + (ns.endsWith("/") ? "" : "/") + operacao);
		call.setOperationName(new QName(ns, operacao));

		List<Object> entradas = new ArrayList<>();
		Map<QName, Holder> saidas = new LinkedHashMap<>();
		for (int i = 0; i < parametros.length; i += 3) {
			QName nome = new QName(ns, (String) parametros[i]);
			Class<?> classe = (Class<?>) parametros[i + 1];
			Object valor = parametros[i + 2];
			if (valor instanceof Holder) {
				classe = campoValor((Holder) valor).getType();
				call.addParameter(nome, tipo(call, ns, classe), classe, ParameterMode.OUT);
				saidas.put(nome, (Holder) valor);
			} else {
				call.addParameter(nome, tipo(call, ns, classe), classe, ParameterMode.IN);
				entradas.add(valor);
			}
		}
		if (retorno == null) {
			call.setReturnType(XMLType.AXIS_VOID);
		} else {
			call.setReturnType(tipo(call, ns, retorno), retorno);
		}

		Object resposta = call.invoke(entradas.toArray());
		if (resposta instanceof RemoteException) throw (RemoteException) resposta;

		Map<?, ?> valores = call.getOutputParams();
		for (Map.Entry<QName, Holder> s : saidas.entrySet()) {
			Object v = valores.get(s.getKey());
			if (v != null) {
				Field campo = campoValor(s.getValue());
				try {
					campo.set(s.getValue(), JavaUtils.convert(v, campo.getType()));
				} catch (IllegalAccessException e) {
					throw new AxisFault(e.getMessage(), e);
				}
			}
		}
		return retorno == null ? null : JavaUtils.convert(resposta, retorno);
	}

	private static Field campoValor(Holder holder) throws AxisFault {
		try {
			return holder.getClass().getField("value");
		} catch (NoSuchFieldException e) {
			throw new AxisFault(e.getMessage(), e);
		}
	}

	/** Tipo XML da classe; os beans, enumerados e vetores dos stand-ins são registrados na chamada. */
	private static QName tipo(Call call, String ns, Class<?> classe) throws AxisFault {
		if (classe.isArray() && classe != byte[].class) {
			Class<?> item = classe.getComponentType();
			QName tipoItem = tipo(call, ns, item);
			// Array type names are built as ArrayOf plus the item's simple name, so TResult[] maps
			// to ArrayOfTResult with items named TResult. A generated stub instead registers the
			// WSDL's own names, all of them when it is constructed, not on each call.
			QName q = new QName(ns, "ArrayOf" + item.getSimpleName());
			if (!call.getTypeMapping().isRegistered(classe, q)) {
				call.registerTypeMapping(classe, q, new ArraySerializerFactory(tipoItem, new QName(ns, item.getSimpleName())),
						new ArrayDeserializerFactory(tipoItem));
			}
			return q;
		}
		if (classe.isPrimitive() || classe == byte[].class || classe.getName().startsWith("java") || classe.getName().startsWith("org.apache.axis")) {
			return call.getTypeMapping().getTypeQName(classe);
		}
		QName q = new QName(ns, classe.getSimpleName());
		if (call.getTypeMapping().isRegistered(classe, q)) return q;
		if (enumerado(classe)) {
			call.registerTypeMapping(classe, q, new EnumSerializerFactory(classe, q), new EnumDeserializerFactory(classe, q));
			return q;
		}
		// elementos no namespace do serviço, na ordem dos campos do bean, os nulos omitidos
		TypeDesc desc = new TypeDesc(classe);
		desc.setXmlType(q);
		List<Class<?>> tipos = new ArrayList<>();
		try {
			PropertyDescriptor[] propriedades = Introspector.getBeanInfo(classe, Object.class).getPropertyDescriptors();
			for (Field f : classe.getDeclaredFields()) {
				for (PropertyDescriptor p : propriedades) {
					if (!p.getName().equals(f.getName()) || p.getReadMethod() == null || p.getName().equals("_any")) continue;
					ElementDesc e = new ElementDesc();
					e.setFieldName(p.getName());
					// A generated bean's TypeDesc holds the exact WSDL element names; here the
					// name comes from nomeXml, so getCodigo gives codigo and an all-caps getter
					// such as getA1_COD gives A1_COD.
					e.setXmlName(new QName(ns, nomeXml(p)));
					e.setMinOccurs(0);
					e.setNillable(true);
					desc.addFieldDesc(e);
					Class<?> c = p.getPropertyType();
					while (c.isArray() && c != byte[].class) c = c.getComponentType();
					tipos.add(c);
				}
			}
		} catch (IntrospectionException e) {
			throw new AxisFault(e.getMessage(), e);
		}
		TypeDesc.registerTypeDescForClass(classe, desc);
		call.registerTypeMapping(classe, q, new BeanSerializerFactory(classe, q),
				new BaseDeserializerFactory(DesserializadorBean.class, q, classe) {});
		for (Class<?> c : tipos) tipo(call, ns, c);
		return q;
	}

	/** Nome do elemento: o do acessor quando todo em maiúsculas (A1_COD), senão o da propriedade. */
	private static String nomeXml(PropertyDescriptor p) {
		String nome = p.getReadMethod().getName().replaceFirst("^(get|is)", "");
		return nome.equals(nome.toUpperCase()) ? nome : p.getName();
	}

	/** Classe no molde de enumeração do WSDL2Java: sem construtor público e com getValue(). */
	private static boolean enumerado(Class<?> classe) {
		try {
			classe.getMethod("getValue");
			return classe.getConstructors().length == 0;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/**
	 * Desserializador de bean que acha a propriedade sem levar em conta maiúsculas, '-' e '_' (o nome do
	 * elemento no WSDL original não é conhecido) e ignora elementos que o stand-in não tem.
	 */
	public static class DesserializadorBean extends BeanDeserializer {

		private final boolean livre;

		public DesserializadorBean(Class javaType, QName xmlType) {
			super(javaType, xmlType);
			livre = AnyContentType.class.isAssignableFrom(javaType);
		}

		@Override
		public SOAPHandler onStartChild(String namespace, String localName, String prefix, Attributes attributes,
				DeserializationContext context) throws SAXException {
			// Axis's own BeanDeserializer throws on a child element it cannot map. Here a name
			// that differs only in case, '-' or '_' is matched, so sigla-material fills
			// sigla_material. Any other element is consumed by a plain SOAPHandler and dropped.
			if (!livre && !propertyMap.containsKey(localName)) {
				for (Object nome : propertyMap.keySet()) {
					if (normalizado((String) nome).equals(normalizado(localName))) {
						return super.onStartChild(namespace, (String) nome, prefix, attributes, context);
					}
				}
				return new SOAPHandler();
			}
			return super.onStartChild(namespace, localName, prefix, attributes, context);
		}

		private static String normalizado(String nome) {
			return nome.replaceAll("[-_]", "").toLowerCase();
		}
	}
}
