/*
 * Empty subclass of YYService that JRApplication registers as the application's serviceClass.
 */
package com.app.ant.futures;

import com.app.service.YYService;

public class JRService extends YYService {

}
