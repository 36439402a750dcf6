/*
 * Static entry point for XMP parsing: the three parse methods pass a stream, byte array or string
 * and its options straight to XmpMetaParserImpl.parse. getRegistry returns the shared XmpAccessor,
 * which is set to a DefaultXmpSchemaRegistry when the class loads.
 */
package com.renratro.android.obfuscated;

import com.adobe.internal.xmp.XMPException;

import java.io.InputStream;

public final class XmpParserFacade {

    public static XmpAccessor registry;

    static {
        registry = new DefaultXmpSchemaRegistry();
    }

    public static XmpAccessor getRegistry() {
        return registry;
    }

    public static XmpMeta parseStream(InputStream inputStream, ParseOptions parseOptions) throws XMPException {
        return XmpMetaParserImpl.parse(inputStream, parseOptions);
    }

    public static XmpMeta parseBytes(byte[] bArr, ParseOptions parseOptions) throws XMPException {
        return XmpMetaParserImpl.parse(bArr, parseOptions);
    }

    public static XmpMeta parseString(String str, ParseOptions parseOptions) throws XMPException {
        return XmpMetaParserImpl.parse(str, parseOptions);
    }
}
